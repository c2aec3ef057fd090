package qnext.external.services.common.gui.table.model.renderers;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.services.api.SkinAPI;

/**
 * Shows a boolean cell (a Boolean, or any value whose text is "true") as a centred check box
 * in the table's colours.
 */
public class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {
	public BooleanCellRenderer(SkinAPI api) {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setSelected(null != value && "true".equals(value.toString()));
		return this;
	}
}
