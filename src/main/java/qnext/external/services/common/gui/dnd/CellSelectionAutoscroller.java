/*
 * addTarget before start only records the target; start and later additions attach a drop target
 * listener to each target that has a drop target. Each listener passes enter, over, exit and drop
 * to the DragSupport, and drag over also scrolls. When this object gets a "dropTarget" property
 * change from a component, that component's new drop target is listened to as well.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

/**
 * Tells a drag support of drags over its targets, and scrolls a target when a drag nears its
 * visible edge. It follows the drop targets the targets are given later.
 */
public class CellSelectionAutoscroller implements PropertyChangeListener {
	private static final int EDGE = 16;

	private final DragSupport support;
	private final List<JComponent> targets = new ArrayList<JComponent>();
	private boolean started;

	public CellSelectionAutoscroller(DragSupport support) {
		this.support = support;
	}

	public void addTarget(JComponent target) {
		targets.add(target);
		if (started) {
			listenTo(target);
		}
	}

	public void start() {
		started = true;
		for (JComponent target : targets) {
			listenTo(target);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (started && "dropTarget".equals(event.getPropertyName()) && event.getSource() instanceof JComponent) {
			listenTo((JComponent) event.getSource());
		}
	}

	private void listenTo(final JComponent target) {
		DropTarget dropTarget = target.getDropTarget();
		if (null == dropTarget) {
			return;
		}
		try {
			// DropTarget takes a single listener and throws TooManyListenersException when one is
			// already set, so such a target is left unchanged.
			dropTarget.addDropTargetListener(new DropTargetAdapter() {
				@Override
				public void dragEnter(DropTargetDragEvent e) {
					support.entered(target, e.getLocation());
				}

				@Override
				public void dragOver(DropTargetDragEvent e) {
					support.moved(target, e.getLocation());
					scroll(target, e.getLocation());
				}

				@Override
				public void dragExit(DropTargetEvent e) {
					support.exited(target);
				}

				public void drop(DropTargetDropEvent e) {
					support.dropped(target);
				}
			});
		}
		catch (TooManyListenersException ex) {
			// a drop target of one listener keeps its own
		}
	}

	private static void scroll(JComponent target, Point point) {
		Rectangle visible = target.getVisibleRect();
		// With EDGE 16 and a visible area at y 100 of height 200, a drag at y 110 asks to show y
		// 94 and one at y 290 asks to show y 306, so the target scrolls just enough to show that
		// pixel.
		if (point.y < visible.y + EDGE) {
			target.scrollRectToVisible(new Rectangle(point.x, point.y - EDGE, 1, 1));
		}
		else if (point.y > visible.y + visible.height - EDGE) {
			target.scrollRectToVisible(new Rectangle(point.x, point.y + EDGE, 1, 1));
		}
	}
}
