/*
 * The handler must itself be the table component, since the constructor casts it, and events from
 * the table and its viewport are converted into table coordinates. A press arms an origin. The
 * first drag calls startDragSelection, each drag rebuilds the window and calls
 * updateDragSelection, and the release calls endDragSelection and clears the window. paint must be
 * called from the painting of each component, table or viewport, and draws the window in that
 * component's coordinates.
 */
package qnext.external.services.common.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The selection window of a table: a press in the table's click zone, or on the viewport around its
 * rows, and a drag select the cells the window covers; the window is painted over the table and
 * its viewport.
 */
public class TableExtension {
	private static final Color WINDOW_FILL = new Color(100, 140, 220, 50);
	private static final Color WINDOW_LINE = new Color(60, 90, 180);

	private final SelectionWindowHandler handler;
	private final JComponent table;
	private Point origin;
	private Rectangle window;
	private boolean windowDragged;

	private final MouseAdapter mouse = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			windowDragged = false;
			Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), table);
			// A press on a component other than the table, such as its viewport, counts as
			// background and may start a window anywhere; on the table itself only the handler's
			// click zone does.
			boolean background = e.getComponent() != table;
			origin = SwingUtilities.isLeftMouseButton(e) && (background || handler.isInClickZone(point)) ? point : null;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (null == origin) {
				return;
			}
			Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), table);
			if (null == window) {
				handler.startDragSelection(e);
			}
			// The window is normalised so that dragging up or left still gives a positive size:
			// origin (50,40) and point (20,70) give x 20, y 40, width 30, height 30.
			window = new Rectangle(Math.min(origin.x, point.x), Math.min(origin.y, point.y),
					Math.abs(point.x - origin.x), Math.abs(point.y - origin.y));
			windowDragged = true;
			handler.updateDragSelection(e, table, window);
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (null != window) {
				handler.endDragSelection(e, false);
				window = null;
				repaint();
			}
			// The origin is cleared on every release, so a later drag does nothing until a new
			// left press arms it again.
			origin = null;
		}
	};

	public TableExtension(SelectionWindowHandler handler) {
		this.handler = handler;
		this.table = (JComponent) handler;
	}

	public void install(JComponent component) {
		component.addMouseListener(mouse);
		component.addMouseMotionListener(mouse);
		if (component.getParent() instanceof JViewport) {
			component.getParent().addMouseListener(mouse);
			component.getParent().addMouseMotionListener(mouse);
		}
	}

	public void uninstall(JComponent component) {
		component.removeMouseListener(mouse);
		component.removeMouseMotionListener(mouse);
		if (component.getParent() instanceof JViewport) {
			component.getParent().removeMouseListener(mouse);
			component.getParent().removeMouseMotionListener(mouse);
		}
	}

	/**
	 * Both the table and its viewport are repainted because the window is drawn over both.
	 */
	private void repaint() {
		table.repaint();
		if (table.getParent() instanceof JViewport) {
			table.getParent().repaint();
		}
	}

	public void paint(Graphics g, JComponent component) {
		if (null == window) {
			return;
		}
		Rectangle r = SwingUtilities.convertRectangle(table, window, component);
		g.setColor(WINDOW_FILL);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(WINDOW_LINE);
		g.drawRect(r.x, r.y, r.width, r.height);
	}

	/** True after a window was dragged: the release ends the window and is no click. */
	public boolean isReleaseCancelled() {
		return windowDragged;
	}

	public boolean isExtensionActive() {
		return windowDragged;
	}
}
