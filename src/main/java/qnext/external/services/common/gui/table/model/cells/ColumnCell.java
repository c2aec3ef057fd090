package qnext.external.services.common.gui.table.model.cells;

import javax.swing.JTable;

/**
 * A cell value that tells its column's kind (0 flag, 2 text, 4 duration) and the sort index
 * the column starts with (-1 when the column is not sorted by default).
 */
public interface ColumnCell {
	int getColumnType(JTable table);

	int getDefaultSortIndex(JTable table);
}
