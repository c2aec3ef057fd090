package qnext.external.services.common.gui.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The header renderer of every column of a table: the header's own renderer, padded by the
 * insets, with the sort icon on the sorted column. The sort indicator is 0 (not sorted),
 * 1 (descending) or 2 (ascending); the column is a model column.
 */
public class HeaderRenderers implements TableCellRenderer {
	public static final int NOT_SORTED = 0;
	public static final int DESCENDING = 1;
	public static final int ASCENDING = 2;

	private TableCellRenderer base;
	private ImageIcon[] sortIcons = new ImageIcon[2];
	private Border padding = new EmptyBorder(0, 0, 0, 0);
	private int sortColumn = -1;
	private int sortState = NOT_SORTED;

	/** @param icons the ascending (up) and descending (down) icons */
	public void setSortIcons(ImageIcon[] icons) {
		sortIcons = icons;
	}

	/** @param insets the left and right insets of the header text */
	public void setInsets(int[] insets) {
		padding = new EmptyBorder(0, insets[0], 0, insets[1]);
	}

	public void setSortIndicator(int column, int state) {
		sortColumn = column;
		sortState = state;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public int getSortState() {
		return sortState;
	}

	/** Takes the header's renderer as the base and renders every column's header. */
	public void install(JTable table) {
		TableCellRenderer current = table.getTableHeader().getDefaultRenderer();
		if (current != this) {
			base = current;
		}
		update(table);
	}

	/** Renders the headers of the table's current columns (after the columns changed). */
	public void update(JTable table) {
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			columns.getColumn(i).setHeaderRenderer(this);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel) {
			JLabel label = (JLabel) c;
			ImageIcon icon = null;
			if (NOT_SORTED != sortState && null != table && sortColumn == table.convertColumnIndexToModel(column)) {
				icon = sortIcons[ASCENDING == sortState ? 0 : 1];
			}
			label.setIcon(icon);
			label.setHorizontalTextPosition(SwingConstants.LEADING);
			Border border = label.getBorder();
			if (!(border instanceof CompoundBorder && ((CompoundBorder) border).getInsideBorder() == padding)) {
				label.setBorder(new CompoundBorder(border, padding));
			}
		}
		return c;
	}
}
