/*
 * Keeps the column and direction a subclass's compare works from. The column starts at 0 and
 * ascending starts true, and neither is range-checked here.
 */
package qnext.external.services.common.gui.table.sort;

import java.util.Comparator;

/**
 * Compares table rows by a column, ascending or descending.
 */
public abstract class RowComparator implements Comparator {
	protected int column;
	protected boolean ascending = true;

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
}
