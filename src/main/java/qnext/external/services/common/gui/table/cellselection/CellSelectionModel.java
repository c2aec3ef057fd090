/*
 * Keeps one DefaultListSelectionModel per model column; a cell is selected when its row is
 * selected in its column's model. Registered as a property listener, it resizes that list to the
 * new model's column count whenever the table's "model" property changes. Methods that write a
 * column grow the list on demand, while isCellSelected never grows it.
 */
package qnext.external.services.common.gui.table.cellselection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The selected cells of a table: for each column, the selected rows. It follows the table's model.
 */
public class CellSelectionModel implements PropertyChangeListener {
	private final List<DefaultListSelectionModel> columns = new ArrayList<DefaultListSelectionModel>();

	public void setTableModel(TableModel model) {
		// Clearing first means the columns that stay start with nothing selected under the new
		// model.
		clearSelection();
		// A null model counts as zero columns, so every column is dropped; removeColumn always
		// takes the last one.
		for (int c = null == model ? 0 : model.getColumnCount(); columns.size() > c;) {
			removeColumn();
		}
		for (int c = null == model ? 0 : model.getColumnCount(); columns.size() < c;) {
			columns.add(new DefaultListSelectionModel());
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("model".equals(event.getPropertyName())) {
			setTableModel((TableModel) event.getNewValue());
		}
	}

	public ListSelectionModel getColumnSelectionModel(int column) {
		// Adds empty models up to the column asked for, so writing to column 7 of a 3-column list
		// creates columns 3 to 7.
		while (columns.size() <= column) {
			columns.add(new DefaultListSelectionModel());
		}
		return columns.get(column);
	}

	public boolean isCellSelected(int row, int column) {
		// Columns past the list count as unselected without being created.
		return column < columns.size() && columns.get(column).isSelectedIndex(row);
	}

	public void addCell(int row, int column) {
		getColumnSelectionModel(column).addSelectionInterval(row, row);
	}

	public void removeCell(int row, int column) {
		getColumnSelectionModel(column).removeSelectionInterval(row, row);
	}

	public void selectCell(int row, int column) {
		addCell(row, column);
	}

	/** Moves the lead of a column's selection, extending it from its anchor. */
	public void setLead(int row, int column) {
		getColumnSelectionModel(column).setLeadSelectionIndex(row);
	}

	public void addSelectionInterval(int row0, int column0, int row1, int column1) {
		// The column bounds may come in either order; 4 and 2 cover columns 2, 3 and 4.
		for (int c = Math.min(column0, column1); c <= Math.max(column0, column1); c++) {
			addRowRange(row0, row1, c);
		}
	}

	public void removeSelectionInterval(int row0, int column0, int row1, int column1) {
		for (int c = Math.min(column0, column1); c <= Math.max(column0, column1); c++) {
			removeRowRange(row0, row1, c);
		}
	}

	public void addRowRange(int row0, int row1, int column) {
		// A negative row or column, such as -1 for a point off the table, is ignored.
		if (0 <= Math.min(row0, row1) && 0 <= column) {
			getColumnSelectionModel(column).addSelectionInterval(row0, row1);
		}
	}

	public void removeRowRange(int row0, int row1, int column) {
		if (0 <= Math.min(row0, row1) && 0 <= column) {
			getColumnSelectionModel(column).removeSelectionInterval(row0, row1);
		}
	}

	public void setValueIsAdjusting(boolean adjusting) {
		for (DefaultListSelectionModel column : columns) {
			column.setValueIsAdjusting(adjusting);
		}
	}

	public void clearSelection() {
		for (DefaultListSelectionModel column : columns) {
			column.clearSelection();
		}
	}

	public void selectAll(int rows, int columnCount) {
		// With rows 5 and columnCount 3, columns 0 to 2 hold exactly rows 0 to 4, replacing their
		// old selection; zero rows changes nothing.
		for (int c = 0; c < columnCount && 0 < rows; c++) {
			getColumnSelectionModel(c).setSelectionInterval(0, rows - 1);
		}
	}

	public void removeColumn() {
		if (false == columns.isEmpty()) {
			columns.remove(columns.size() - 1);
		}
	}

	public boolean isSelected(int row, int column) {
		return isCellSelected(row, column);
	}

	public void addSelection(int row, int column) {
		addCell(row, column);
	}

	public void removeSelection(int row, int column) {
		removeCell(row, column);
	}

	public void setSelection(int row, int column) {
		addCell(row, column);
	}

	public void extendSelection(int anchorRow, int row, int column) {
		addRowRange(anchorRow, row, column);
	}
}
