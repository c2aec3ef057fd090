// Stand-in for the host's dialog utilities: the usable screen area, as the limits left, top, right
// and bottom.
package com.qnext.common.dialog.util;

import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;

public final class GuiUtils {
	private GuiUtils() {
	}

	public static Insets getLimitsUsable() {
		Rectangle usable = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Insets(usable.y, usable.x, usable.y + usable.height, usable.x + usable.width);
	}
}
