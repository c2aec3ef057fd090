// Stand-in for the host skin's template attributes: font and foreground colour.
package com.qnext.skin;

import java.awt.Color;
import java.awt.Font;

public class ComponentAttributes {
	private final Font font;
	private final Color foreground;

	public ComponentAttributes(Font font, Color foreground) {
		this.font = font;
		this.foreground = foreground;
	}

	public Font getFont() {
		return font;
	}

	public Color getForeground() {
		return foreground;
	}
}
