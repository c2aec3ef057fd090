package qnext.external.services.common.gui.table.model.renderers;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The plain renderer of a table cell: the value's text in the table's colours.
 */
public class DefaultCellRenderer extends DefaultTableCellRenderer {
}
