package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Selects by a window dragged over a table: where it may start, its start, its moves and its end.
 */
public interface SelectionWindowHandler {
	boolean isInClickZone(Point point);

	void startDragSelection(MouseEvent event);

	void updateDragSelection(MouseEvent event, Component component, Rectangle rect);

	void endDragSelection(MouseEvent event, boolean childHasFocus);
}
