package qnext.external.services.common.gui.table.model.cells;

/**
 * A cell value with its own sort order.
 */
public interface SortableCell {
	int compareTo(SortableCell other);
}
