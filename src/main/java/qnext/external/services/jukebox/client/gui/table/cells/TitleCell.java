/*
 * A table cell for a title string, drawn through CurrentSongRenderer and ordered by string
 * comparison. create puts default text from the skin in place of a null or empty title, and marks
 * that with defaulted so real titles can be told apart. Sort keys are not kept, so compareTo alone
 * orders the rows.
 */
package qnext.external.services.jukebox.client.gui.table.cells;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.ColumnCell;
import qnext.external.services.common.gui.table.model.cells.SortableCell;
import qnext.external.services.common.gui.table.model.renderers.DefaultCellRenderer;
import qnext.external.services.jukebox.client.gui.DefaultTextProvider;
import qnext.external.services.jukebox.client.gui.table.renderers.CurrentSongRenderer;
import qnext.services.api.SkinAPI;

public class TitleCell
    implements SortableCell, ColumnCell
{
    private String title;
    private boolean defaulted;


    public TitleCell( String title, boolean defaulted )
    {
        this.title = title;
        this.defaulted = defaulted;
    }


    public static TitleCell create( String title, SkinAPI skin )
    {
        // Null and the empty string go through the same branch. DefaultTextProvider receives that
        // original value along with the skin.
        if ( null == title || 0 == title.length() )
        {
            title
                = DefaultTextProvider.getDefaultText( skin, title );
            return new TitleCell( title, true );
        }
        else
        {
            return new TitleCell( title, false );
        }
    }


    public String getTitle()
    {
        return title;
    }


    public boolean isDefaulted()
    {
        return defaulted;
    }


    /**
     * Does not touch defaulted, which keeps reflecting how the cell was first created.
     */
    public void setTitle( String title )
    {
        this.title = title;
    }


    @Override
    public String toString()
    {
        return title;
    }


    public static TableCellRenderer newRenderObject()
    {
        return new CurrentSongRenderer( new DefaultCellRenderer() );
    }


    public void setSortKey( Object key )
    {
        // no sort key
    }


    /**
     * Returns null on every call, since setSortKey stores nothing.
     */
    public Object getSortKey()
    {
        // no sort key
        return null;
    }


    @Override
    public int compareTo( SortableCell sortableCell )
    {
        // Case-sensitive order by code point: "Yesterday" sorts before "angie". Passing a cell
        // that is not a TitleCell throws ClassCastException.
        return title.compareTo( ((TitleCell) sortableCell).title );
    }


    @Override
    public int getColumnType( JTable table )
    {
        return 2;
    }


    @Override
    public int getDefaultSortIndex( JTable table )
    {
        return -1;
    }


}
