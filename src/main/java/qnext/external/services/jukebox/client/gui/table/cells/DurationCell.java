/*
 * A table cell holding a duration in milliseconds. The cell sorts by the raw number, and its
 * display text is formatted by DurationFormatter on first use and then cached. The millis value is
 * fixed at construction and has no setter, so the cached text cannot go out of date.
 */
package qnext.external.services.jukebox.client.gui.table.cells;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.ColumnCell;
import qnext.external.services.common.gui.table.model.cells.SortableCell;
import qnext.external.services.common.gui.table.model.renderers.DefaultCellRenderer;
import qnext.external.services.jukebox.client.gui.table.renderers.CurrentSongRenderer;
import qnext.external.services.jukebox.data.types.util.DurationFormatter;

public class DurationCell implements SortableCell, ColumnCell
{


    /**
     * Display text cache. It is filled lazily by toString, so getText returns null until toString
     * has run once.
     */
    private String text;
    private Long millis;


    public DurationCell( Long millis )
    {
        this.millis = millis;
    }


    public String getText()
    {
        return text;
    }


    public Long getMillis()
    {
        return millis;
    }


    @Override
    public String toString()
    {
        if ( null == text )
        {
            // Formatting happens once; later calls return the cached string.
            text = DurationFormatter.formatDuration( millis );
        }

        return text;
    }


    public static TableCellRenderer newRenderObject()
    {
        return new CurrentSongRenderer( new DefaultCellRenderer() );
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
        Long other = ((DurationCell) sortableCell).millis;
        // Null durations sort before all real ones, and two nulls are equal. Example: null against
        // 5000 gives -1, and 5000 against 3000 gives a positive result from Long.compareTo.
        return null == millis ? (null == other ? 0 : -1) : (null == other ? 1 : millis.compareTo( other ));
    }


    @Override
    public int getColumnType( JTable table )
    {
        return 4;
    }


    @Override
    public int getDefaultSortIndex( JTable table )
    {
        return -1;
    }


}
