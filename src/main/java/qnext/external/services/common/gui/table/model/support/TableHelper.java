package qnext.external.services.common.gui.table.model.support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizes the columns of a table. With a fixed column width every column but the first gets
 * that width and the first takes the rest of the view; otherwise each column is sized once
 * to its header and contents (the table's resize mode shares out the width), again after
 * {@link #reset()} or {@link #refreshColumns()}.
 */
public class TableHelper {
	/** Rows measured when sizing a column to its contents. */
	private static final int SAMPLE_ROWS = 200;
	private static final int PADDING = 8;

	private final JTable table;
	private int columnWidth;
	private boolean fitted;

	public TableHelper(JTable table) {
		this.table = table;
	}

	/** Gives every column but the first this width. */
	public void setColumnWidth(int width) {
		columnWidth = width;
	}

	/** New contents: scroll back to the top and size the columns again. */
	public void reset() {
		fitted = false;
		table.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
	}

	/** The visible columns changed: size them again. */
	public void refreshColumns() {
		fitted = false;
		if (null != table.getTableHeader()) {
			table.getTableHeader().revalidate();
		}
	}

	public void fitColumns() {
		TableColumnModel columns = table.getColumnModel();
		int count = columns.getColumnCount();
		if (0 == count) {
			return;
		}
		if (0 < columnWidth) {
			Container parent = table.getParent();
			int width = parent instanceof JViewport ? parent.getWidth() : table.getWidth();
			int rest = width;
			for (int i = 1; i < count; i++) {
				columns.getColumn(i).setPreferredWidth(columnWidth);
				rest -= columnWidth;
			}
			columns.getColumn(0).setPreferredWidth(Math.max(rest, columnWidth));
			return;
		}
		if (fitted || 0 == table.getRowCount()) {
			return;
		}
		fitted = true;
		int rows = Math.min(table.getRowCount(), SAMPLE_ROWS);
		for (int i = 0; i < count; i++) {
			TableColumn column = columns.getColumn(i);
			int width = headerWidth(column, i);
			for (int row = 0; row < rows; row++) {
				TableCellRenderer renderer = table.getCellRenderer(row, i);
				Component c = table.prepareRenderer(renderer, row, i);
				width = Math.max(width, c.getPreferredSize().width);
			}
			column.setPreferredWidth(width + PADDING);
		}
	}

	private int headerWidth(TableColumn column, int index) {
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (null == renderer && null != table.getTableHeader()) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		if (null == renderer) {
			return 0;
		}
		Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, index);
		return c.getPreferredSize().width;
	}
}
