// Stand-in for the host skin's table: a plain JTable that knows its skin definition and the cell
// under the mouse.
package com.qnext.skin;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;

public class InstanceTable extends JTable implements InstanceQuery {
	private final FrameComponent frameComponent;
	private final ComponentBounds bounds = new ComponentBounds();
	private final ComponentTable template;
	private final Point focusedItem = new Point(-1, -1);

	public InstanceTable() {
		this((Skin) null, null, new FrameTable(), new Insets(0, 0, 0, 0));
	}

	public InstanceTable(SkinFrame frame, ComponentTable template, FrameTable data, Insets insets) {
		this((Skin) null, template, data, insets);
	}

	public InstanceTable(Skin skin, ComponentTable template, FrameTable data, Insets insets) {
		this.template = template;
		this.frameComponent = data;
		getTableHeader().setDefaultRenderer(new SkinTableCellRenderer(getTableHeader().getDefaultRenderer()));
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				focusedItem.setLocation(columnAtPoint(e.getPoint()), rowAtPoint(e.getPoint()));
			}
		});
	}

	/** Leaves the header where it is shown when another pane (the album view) holds it. */
	@Override
	protected void configureEnclosingScrollPane() {
		if (null == getTableHeader() || null == getTableHeader().getParent()) {
			super.configureEnclosingScrollPane();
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

	/** The cell under the mouse: x the column, y the row. */
	public Point getContainerFocusedItem() {
		return new Point(focusedItem);
	}
}
