// Stand-in for the host skin's layout expressions of a component: each of x, y, width and height is a
// whole number or "parent.width", "parent.height", "parent.border.left|top|width|height" plus or minus
// whole numbers.
package com.qnext.skin;

import java.awt.Container;
import java.awt.Rectangle;

public class ComponentBounds {
	private String x = "0";
	private String y = "0";
	private String width = "0";
	private String height = "0";

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void copy(ComponentBounds other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}

	/** The bounds the expressions give inside the parent. */
	public Rectangle evaluate(Container parent) {
		return new Rectangle(value(x, parent), value(y, parent), value(width, parent), value(height, parent));
	}

	private static int value(String expression, Container parent) {
		int result = 0;
		for (String term : expression.replace(" ", "").replace("-", "+-").split("\\+")) {
			if (term.isEmpty()) {
				continue;
			}
			boolean negative = term.startsWith("-");
			String name = negative ? term.substring(1) : term;
			java.awt.Insets border = parent.getInsets();
			int v = "parent.width".equalsIgnoreCase(name) ? parent.getWidth()
					: "parent.height".equalsIgnoreCase(name) ? parent.getHeight()
					: "parent.border.left".equalsIgnoreCase(name) ? border.left
					: "parent.border.top".equalsIgnoreCase(name) ? border.top
					: "parent.border.width".equalsIgnoreCase(name) ? border.left + border.right
					: "parent.border.height".equalsIgnoreCase(name) ? border.top + border.bottom : Integer.parseInt(name);
			result += negative ? -v : v;
		}
		return result;
	}
}
