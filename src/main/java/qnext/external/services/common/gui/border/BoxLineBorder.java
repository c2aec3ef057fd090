/*
 * Paints a border of one colour whose insets are the four given side widths, drawn either as
 * straight lines per side or as nested rounded rectangles, and optionally fills the area inside
 * the insets with the same colour.
 */
package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A line border of one colour with its own width on each side, with rounded corners if asked;
 * fillCorner paints the inside too.
 */
public class BoxLineBorder implements Border {
	private final Color color;
	private final Insets widths;
	private final boolean rounded;
	private final boolean fillCorner;

	public BoxLineBorder(Color color, int top, int left, int bottom, int right, boolean rounded, boolean fillCorner) {
		this.color = color;
		this.widths = new Insets(top, left, bottom, right);
		this.rounded = rounded;
		this.fillCorner = fillCorner;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(color);
		if (fillCorner) {
			g.fillRect(x + widths.left, y + widths.top, width - widths.left - widths.right, height - widths.top - widths.bottom);
		}
		int arc = rounded ? 4 : 0;
		// The loop runs once per pixel of the widest side; in the straight case each side draws
		// only while i is below its own width, so top 1 and left 3 give one top row and three left
		// columns.
		for (int i = 0; i < Math.max(Math.max(widths.top, widths.bottom), Math.max(widths.left, widths.right)); i++) {
			if (rounded) {
				g.drawRoundRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1, arc, arc);
				continue;
			}
			if (i < widths.top) g.drawLine(x, y + i, x + width - 1, y + i);
			if (i < widths.bottom) g.drawLine(x, y + height - 1 - i, x + width - 1, y + height - 1 - i);
			if (i < widths.left) g.drawLine(x + i, y, x + i, y + height - 1);
			if (i < widths.right) g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);
		}
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return (Insets) widths.clone();
	}

	/**
	 * Rounded corners leave the pixels outside their arcs unpainted, so the border does not cover
	 * its whole area.
	 */
	public boolean isBorderOpaque() {
		return !rounded;
	}
}
