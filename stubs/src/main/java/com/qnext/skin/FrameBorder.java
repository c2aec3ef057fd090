// Stand-in for the host skin's border definition: a line of a colour and thickness.
package com.qnext.skin;

import java.awt.Color;

public class FrameBorder {
	final Color color;
	final int thickness;

	public FrameBorder(Color color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}
}
