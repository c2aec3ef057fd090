// Stand-in for the host skin's table header renderer: the look-and-feel header renderer showing each
// column as its description says (name, icon, tool tip, insets; the name underlined under the mouse).
package com.qnext.skin;

import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SkinTableCellRenderer implements TableCellRenderer {
	private final TableCellRenderer base;
	private final Map<Integer, SkinTableColumnDescription> descriptions = new HashMap<Integer, SkinTableColumnDescription>();

	public SkinTableCellRenderer(TableCellRenderer base) {
		this.base = base;
	}

	public void putDescription(int column, SkinTableColumnDescription description) {
		descriptions.put(column, description);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		SkinTableColumnDescription d = descriptions.get(null == table ? column : table.convertColumnIndexToModel(column));
		if (null == d || !(c instanceof JLabel)) {
			return c;
		}
		JLabel label = (JLabel) c;
		String text = null == value ? d.name : String.valueOf(value);
		JTableHeader header = null == table ? null : table.getTableHeader();
		Point mouse = null == header ? null : header.getMousePosition();
		if (d.underline && null != mouse && header.columnAtPoint(mouse) == column) {
			text = "<html><u>" + text + "</u></html>";
		}
		label.setText(text);
		if (null != d.icon) {
			label.setIcon(d.icon);
		}
		label.setToolTipText(d.toolTip);
		label.setEnabled(d.enabled);
		label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, d.leftInset, 0, d.rightInset)));
		return label;
	}
}
