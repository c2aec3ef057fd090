/*
 * A boolean table cell built on AtomicBoolean, so its flag is stored and read with atomic get and
 * set. It renders through a BooleanCellRenderer that uses a SkinAPI shared by all instances, and
 * it sorts true values ahead of false ones.
 */
package qnext.external.services.jukebox.client.gui.table.cells;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.ColumnCell;
import qnext.external.services.common.gui.table.model.cells.SortableCell;
import qnext.external.services.common.gui.table.model.renderers.BooleanCellRenderer;
import qnext.services.api.SkinAPI;

public class FlagCell
    extends AtomicBoolean
    implements SortableCell, ColumnCell
{
    /**
     * Shared by every FlagCell. setSkinApi must be called before newRenderObject, or the renderer
     * receives whatever is stored here, null at first.
     */
    private static SkinAPI skinApi;


    public FlagCell( boolean flag )
    {
        super( flag );
    }


    public static void setSkinApi( SkinAPI skin )
    {
        skinApi = skin;
    }


    public static FlagCell create( boolean flag )
    {
        return new FlagCell( flag );
    }


    public boolean isActive()
    {
        return get();
    }


    public void setActive( boolean flag )
    {
        set( flag );
    }


    @Override
    public String toString()
    {
        return String.valueOf( get() );
    }


    public static TableCellRenderer newRenderObject()
    {
        return new BooleanCellRenderer( skinApi );
    }


    public void setSortKey( Object key )
    {
        // no sort key
    }


    public Object getSortKey()
    {
        // no sort key
        return null;
    }


    public int compareTo( SortableCell sortableCell )
    {
        // Let's assume implicitly that this is another FlagCell instance
        boolean other = ((FlagCell) sortableCell).get();

        // Equal flags compare as 0 so that their relative order is left to the sort.
        if ( get() == other )
        {
            return 0;
        }

        // True sorts first: true against false gives -1, and false against true gives 1.
        return get() ? -1 : 1;
    }


    public int getColumnType( JTable table )
    {
        return 0;
    }


    @Override
    public int getDefaultSortIndex( JTable table )
    {
        return 0;
    }


}
