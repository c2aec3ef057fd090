package qnext.external.services.common.gui.table.model.cells;

/**
 * A cell value with its own sort order.
 */
public interface SortableCell {
	void setSortKey(Object key);

	Object getSortKey();

	int compareTo(SortableCell other);
}
