/*
 * A table cell holding a label string that renders through CurrentSongRenderer and sorts by string
 * order. create puts default text from the skin in place of a null or empty label and sets
 * defaulted, so callers can tell real text from filler. The sort-key methods do nothing, so
 * ordering comes only from compareTo.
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

public class LabelCell implements SortableCell, ColumnCell
{


    private String label;
    private boolean defaulted;


    public LabelCell( String label, boolean defaulted )
    {
        this.label = label;
        this.defaulted = defaulted;
    }


    public static LabelCell create( String label, SkinAPI skin )
    {
        // A null and an empty label take the same path. DefaultTextProvider is given the original
        // value and the skin.
        if ( null == label || 0 == label.length() )
        {
            label = DefaultTextProvider.getDefaultText( skin, label );
            return new LabelCell( label, true );
        }
        else
        {
            return new LabelCell( label, false );
        }
    }


    public String getLabel()
    {
        return label;
    }


    public boolean isDefaulted()
    {
        return defaulted;
    }


    /**
     * Only the text changes; defaulted keeps the value set when the cell was created.
     */
    public void setLabel( String label )
    {
        this.label = label;
    }


    @Override
    public String toString()
    {
        return label;
    }


    public static TableCellRenderer newRenderObject()
    {
        return new CurrentSongRenderer( new DefaultCellRenderer() );
    }


    @Override
    public void setSortKey( Object key )
    {
        // nothing to do
    }


    @Override
    public Object getSortKey()
    {
        // No key is ever kept, whatever setSortKey was given.
        return null;
    }


    @Override
    public int compareTo( SortableCell sortableCell )
    {
        // Case-sensitive comparison by code point: "Blues" sorts before "acid". The other cell
        // must be a LabelCell or the cast throws ClassCastException.
        return label.compareTo( ((LabelCell) sortableCell).label );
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
