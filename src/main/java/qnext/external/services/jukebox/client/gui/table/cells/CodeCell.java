/*
 * A table cell holding a code string that sorts in plain string order and renders through
 * CurrentSongRenderer. create puts default text from the skin in place of a null or empty code and
 * records that with the defaulted flag. The sort-key methods do nothing, so ordering rests
 * entirely on compareTo.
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

public class CodeCell implements SortableCell, ColumnCell
{


    private String code;
    private boolean defaulted;


    public CodeCell( String code, boolean defaulted )
    {
        this.code = code;
        this.defaulted = defaulted;
    }


    public static CodeCell create( String code, SkinAPI skin )
    {
        // Both null and empty go to DefaultTextProvider, which receives the original null or empty
        // value together with the skin.
        if ( null == code || 0 == code.length() )
        {
            code = DefaultTextProvider.getDefaultText( skin, code );
            return new CodeCell( code, true );
        }
        else
        {
            return new CodeCell( code, false );
        }
    }


    public String getCode()
    {
        return code;
    }


    public boolean isDefaulted()
    {
        return defaulted;
    }


    /**
     * Leaves defaulted unchanged, so a cell built from default text still reports isDefaulted
     * after a real code is set.
     */
    public void setCode( String code )
    {
        this.code = code;
    }


    @Override
    public String toString()
    {
        return code;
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
        // With no sort key stored, sorting uses compareTo only.
        return null;
    }


    @Override
    public int compareTo( SortableCell sortableCell )
    {
        // Case-sensitive lexicographic order: "Zed" sorts before "abba" because upper-case letters
        // have lower code points. The argument must be a CodeCell or the cast throws.
        return code.compareTo( ((CodeCell) sortableCell).code );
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
