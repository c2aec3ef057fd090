/*
 * Keeps the point of the current drag for DragPointProvider callers and passes each drag event,
 * through package-private methods, to the subclass callbacks.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Follows a drag over its targets: entering, moving, leaving and dropping.
 */
public abstract class DragSupport implements DragPointProvider {
	private Point dragPoint;

	protected abstract void dragEnter(JComponent component);

	protected abstract void dragExit(JComponent component);

	protected abstract void dragDrop(JComponent component);

	protected abstract void updateDragTarget(JComponent component, Point point);

	public Point getDragPoint() {
		// A copy is returned so that callers cannot move the stored point; the result is null when
		// no drag is over a target.
		return null == dragPoint ? null : new Point(dragPoint);
	}

	void entered(JComponent component, Point point) {
		dragPoint = point;
		dragEnter(component);
		// An enter also updates the target, so the subclass sees the entry point before the first
		// move.
		updateDragTarget(component, point);
	}

	void moved(JComponent component, Point point) {
		dragPoint = point;
		updateDragTarget(component, point);
	}

	void exited(JComponent component) {
		dragPoint = null;
		dragExit(component);
	}

	void dropped(JComponent component) {
		dragPoint = null;
		dragDrop(component);
	}
}
