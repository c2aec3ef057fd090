package qnext.external.services.common.gui.dnd;

import java.awt.Point;

/**
 * Gives where a drag is over its target.
 */
public interface DragPointProvider {
	Point getDragPoint();
}
