// Stand-in for the host skin's border: a line border from its definition.
package com.qnext.skin;

import javax.swing.border.LineBorder;

public class SkinBorder extends LineBorder {
	public SkinBorder(FrameBorder border) {
		super(border.color, border.thickness);
	}
}
