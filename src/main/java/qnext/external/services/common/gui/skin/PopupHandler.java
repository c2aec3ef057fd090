package qnext.external.services.common.gui.skin;

import java.awt.Component;

/**
 * The popup menu of a table: the row it is for, shown highlighted.
 */
public interface PopupHandler
{
    int getSelectedRow();

    void setHighlightedRow(int row);

    void show(Component invoker, int x, int y);
}
