/*
 * A table cell for a name string, drawn by CurrentSongRenderer and sorted by plain string order.
 * create puts default text from the skin in place of a null or empty name. The fromSkin flag
 * records whether the shown text came from that default rather than the caller. The sort-key
 * methods are empty, so ordering relies on compareTo.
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

public class NameCell implements SortableCell, ColumnCell
{
    private String name;
    private boolean fromSkin;


    public NameCell(String name, boolean fromSkin)
    {
        this.name = name;
        this.fromSkin = fromSkin;
    }


    public static NameCell create( String name, SkinAPI skin )
    {
        // Null and empty names both go to DefaultTextProvider, which gets the original value and
        // the skin. The result is stored with fromSkin set to true.
        if ( null == name || 0 == name.length() )
        {
            String defaultName
                = DefaultTextProvider.getDefaultText( skin, name );
            return new NameCell( defaultName, true );
        }
        else
        {
            return new NameCell( name, false );
        }
    }


    public String getName()
    {
        return name;
    }


    public boolean isFromSkin()
    {
        return fromSkin;
    }


    /**
     * fromSkin is left as it was, so a cell filled from the skin keeps reporting true after a real
     * name is set.
     */
    public void setName( String name )
    {
        this.name = name;
    }


    @Override
    public String toString()
    {
        return name;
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
     * Always null, because setSortKey discards its argument.
     */
    public Object getSortKey()
    {
        // no sort key
        return null;
    }


    @Override
    public int compareTo( SortableCell sortableCell )
    {
        // Compares by code point, so case matters: "Zappa" sorts before "abba". The argument must
        // be a NameCell.
        return name.compareTo( ((NameCell) sortableCell).name );
    }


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
