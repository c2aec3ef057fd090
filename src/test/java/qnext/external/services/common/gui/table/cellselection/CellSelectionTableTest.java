/*
 * Checks a cell selection table laid over the attached test form's skinned table, a multi-type
 * table model and the bare cell selection model. The model helper fills three rows of title,
 * length and favourite values and installs a single comparator that applySort, toggleSort and
 * unsort all go through. Work on the table runs inside invokeAndWait on the event thread, while
 * the model-only and selection-model tests run on the test thread.
 */
package qnext.external.services.common.gui.table.cellselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import qnext.external.services.common.gui.skin.SkinFormTest;
import qnext.external.services.common.gui.table.model.ColumnInfo;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.Row;
import qnext.external.services.common.gui.table.sort.RowComparator;

public class CellSelectionTableTest {

	/** Title, length and favourite columns; sorted by a comparator of the cells' natural order. */
	static MultiTypeTableModel model() throws Exception {
		Vector columns = new Vector(Arrays.asList(new ColumnInfo("Title", String.class),
				new ColumnInfo("Length", Long.class), new ColumnInfo("Favourite", Boolean.class)));
		// The instance initializer swaps in the comparator; column and ascending are read at each
		// compare, so the one comparator serves every column and both directions.
		MultiTypeTableModel model = new MultiTypeTableModel(columns) {
			{
				comparator = new RowComparator() {
					public int compare(Object a, Object b) {
						// Cells are cast to Comparable, so a null cell or a column of mixed types
						// throws here.
						int order = ((Comparable) ((Row) a).getValue(column)).compareTo(((Row) b).getValue(column));
						return ascending ? order : -order;
					}
				};
			}
		};
		// Mixed case makes the string order case-sensitive: "Blue Train" sorts first because
		// upper-case letters come before lower-case ones in char order.
		Object[][] rows = { { "so What", 562L, false }, { "Blue Train", 643L, true }, { "moment's notice", 551L, true } };
		for (Object[] values : rows) {
			// Values are added in column order: 0 title, 1 length, 2 favourite.
			Row row = new Row(null);
			for (Object value : values) {
				row.addValue(value);
			}
			model.addRow(row);
		}
		return model;
	}

	static CellSelectionTable table(final MultiTypeTableModel model) throws Exception {
		final SkinFormTest.TestForm form = SkinFormTest.attachedForm();
		final CellSelectionTable[] table = new CellSelectionTable[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The table wraps the form's tracks table and gets the model on the event thread;
				// the array carries it out of the runnable.
				table[0] = CellSelectionTable.create(form.getContext(), form.tracks);
				table[0].setModel(model);
			}
		});
		return table[0];
	}

	@Test
	public void selectsCellsAndRowsAndSortsByAColumn() throws Exception {
		final MultiTypeTableModel model = model();
		final CellSelectionTable table = table(model);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				table.setCellSelectionEnabled(true);
				// a click, then the shortcut key: the cells from the first to the second
				table.changeSelection(0, 1, false, false);
				table.changeSelection(2, 2, true, false);
				assertTrue(table.isCellSelected(1, 1) && table.isCellSelected(2, 1) && table.isCellSelected(0, 2));
				assertFalse(table.isCellSelected(1, 0));
				assertEquals(1, table.getSelectedColumn());
				// shift: one cell more, or less
				table.changeSelection(1, 0, false, true);
				table.changeSelection(2, 2, false, true);
				assertTrue(table.isCellSelected(1, 0) && !table.isCellSelected(2, 2) && table.isCellSelected(2, 1));

				// selectRow replaces the cell selection with every column of row 1, so (0,1) from
				// before is dropped.
				table.selectRow(1);
				assertTrue(table.isCellSelected(1, 0) && table.isCellSelected(1, 2));
				assertFalse(table.isCellSelected(0, 1));

				// By length ascending, 551, 562, 643 gives the title order below; descending puts
				// 643, "Blue Train", first.
				model.applySort(1, true);
				assertEquals(Arrays.asList("moment's notice", "so What", "Blue Train"), titles(model));
				model.applySort(1, false);
				assertEquals("Blue Train", model.getValueAt(0, 0));
				// unsort restores the order in which the rows were added and clears the sorted
				// state.
				model.unsort();
				assertEquals(Arrays.asList("so What", "Blue Train", "moment's notice"), titles(model));
				assertFalse(model.isSorted());
			}
		});
	}

	/**
	 * Reads column 0 of each row in the model's current order, sorted or not.
	 */
	static java.util.List<Object> titles(MultiTypeTableModel model) {
		java.util.List<Object> result = new java.util.ArrayList<Object>();
		for (int i = 0; i < model.getRowCount(); i++) {
			result.add(model.getValueAt(i, 0));
		}
		return result;
	}

	@Test
	public void cellTypesSortByTheirOwnOrder() throws Exception {
		MultiTypeTableModel model = model();
		// The test does not fix which direction the first toggle picks, so either order of the
		// three titles is accepted.
		model.toggleSort(0);
		java.util.List<Object> once = titles(model);
		assertTrue(once.equals(Arrays.asList("Blue Train", "moment's notice", "so What"))
				|| once.equals(Arrays.asList("so What", "moment's notice", "Blue Train")));
		model.toggleSort(1);
		Object first = model.getValueAt(0, 1);
		assertTrue(Long.valueOf(551).equals(first) || Long.valueOf(643).equals(first));
		// Two true and one false in the favourite column make the first cell differ between the
		// two directions, so a second toggle must reverse the order.
		model.toggleSort(2);
		Object favourite = model.getValueAt(0, 2);
		model.toggleSort(2);
		assertFalse(favourite.equals(model.getValueAt(0, 2)));
	}

	@Test
	public void selectionRangesCoverTheirRowsInEachColumn() {
		CellSelectionModel selection = new CellSelectionModel();
		// The assertions fit rows 1 to 3 across columns 0 and 1.
		selection.addSelectionInterval(1, 0, 3, 1);
		assertTrue(selection.isCellSelected(1, 0) && selection.isCellSelected(3, 1) && selection.isCellSelected(2, 0));
		assertFalse(selection.isCellSelected(4, 0) || selection.isCellSelected(1, 2));
		// Rows 2 and 3 leave column 1 while row 1 stays selected there.
		selection.removeRowRange(2, 3, 1);
		assertTrue(selection.isCellSelected(1, 1) && !selection.isCellSelected(2, 1));
		// The assertions fit 2 rows by 3 columns: rows 0 and 1 across columns 0 to 2.
		selection.selectAll(2, 3);
		assertTrue(selection.isCellSelected(1, 2) && !selection.isCellSelected(2, 2));
		selection.clearSelection();
		assertFalse(selection.isCellSelected(0, 0));
	}
}
