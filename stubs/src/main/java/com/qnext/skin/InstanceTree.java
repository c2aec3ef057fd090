// Stand-in for the host skin's tree: a plain JTree that knows its skin definition and the row under
// the mouse.
package com.qnext.skin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

public class InstanceTree extends JTree implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();
	private final ComponentTree template = new ComponentTree();
	private int focusedRow = -1;

	public InstanceTree() {
		super(new javax.swing.tree.DefaultTreeModel(null));
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				setFocusedRow(getRowForLocation(e.getX(), e.getY()));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setFocusedRow(-1);
			}
		};
		addMouseListener(tracker);
		addMouseMotionListener(tracker);
	}

	private void setFocusedRow(int row) {
		if (row != focusedRow) {
			focusedRow = row;
			repaint();
		}
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}

	public ComponentTemplate getComponentTemplate() {
		return template;
	}

	/** The row under the mouse, or -1. */
	public int getContainerFocusedItem() {
		return focusedRow;
	}
}
