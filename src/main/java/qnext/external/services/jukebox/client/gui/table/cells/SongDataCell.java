/*
 * A CellValue that adds a factory for the CurrentSongRenderer-wrapped renderer used by the Jukebox
 * song tables; construction is passed straight to CellValue.
 */
package qnext.external.services.jukebox.client.gui.table.cells;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.CellValue;
import qnext.external.services.common.gui.table.model.renderers.DefaultCellRenderer;
import qnext.external.services.jukebox.client.gui.table.renderers.CurrentSongRenderer;

public class SongDataCell extends CellValue
{


    /**
     * Leaves all state to the CellValue no-argument constructor.
     */
    public SongDataCell()
    {
        // nothing to do
    }


    public SongDataCell( int duid, String name )
    {
        super( duid, name );
    }


    public SongDataCell( CellValue cellValue )
    {
        super( cellValue );
    }


    public static TableCellRenderer newRenderObject()
    {
        return new CurrentSongRenderer( new DefaultCellRenderer() );
    }


}
