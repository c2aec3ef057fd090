package qnext.external.services.common.gui.table.sort;

/**
 * A table model whose rows can be shown sorted by a column and in their own order again.
 */
public interface RowSortable {
	void applySort(int column, boolean ascending);

	void unsort();

	boolean isSorted();
}
