package qnext.external.services.common.gui.table.model;

/**
 * A value that is not of its column's class.
 */
public class TableException extends Exception {
	public TableException(String expectedClassName, int row, int column) {
		super("Cell (" + row + ", " + column + ") takes " + expectedClassName);
	}
}
