package qnext.external.services.jukebox.client.gui.table.renderers;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.Skin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.model.renderers.DefaultCellRenderer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.queue.model.QueueTableModel;

/**
 * CurrentSongRenderer provides a highlighted cell renderer.
 * Row colors are also provided based on whether or not music content is playable
 * or has errored
 */
public class CurrentSongRenderer
    extends DefaultCellRenderer
{

    /**
     * Shared by all instances and set only by loadAttributes, which must run before a playing row
     * is drawn; otherwise applyActiveStyle hits a null reference.
     */
    private static ComponentAttributes activeAttributes;

    /**
     * Produces the component that this renderer then restyles; the inherited DefaultCellRenderer
     * state is not used for drawing.
     */
    private DefaultCellRenderer baseRenderer;


    public CurrentSongRenderer( DefaultCellRenderer baseRenderer )
    {
        super();
        this.baseRenderer = baseRenderer;
    }


    @Override
    public Component getTableCellRendererComponent( JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int col )
    {
        // The base renderer just outputs normal colors
        Component comp = baseRenderer.getTableCellRendererComponent( table, value,
            isSelected, hasFocus, row, col );

        // The table must use a QueueTableModel and be a CellSelectionTable whose user object is a
        // TrackListPanel, or the casts below throw ClassCastException.
        QueueTableModel model = (QueueTableModel) table.getModel();
        QueueEntry entry = null;
        entry = (QueueEntry) model.getRowAt( row );
        if ( null == entry )
        {
            DebugLog.log( "NULL songDataRow inside CurrentSongRenderer for row: " + row + "  col: " + col,
                DebugLog.Level.WARN, false );
            // A missing row is logged and drawn with the base renderer's styling only.
            return comp;
        }
        VersionedItem item = (VersionedItem) entry.getUserData();
        CellSelectionTable ct = (CellSelectionTable) table;
        // Get the duid that is playing from the trackListPanel
        TrackListPanel trackListPanel = (TrackListPanel) ct.getUserObject();
        // A null current duid means nothing is playing, so no row gets the active style.
        Duid currentDuid = trackListPanel.getGui().getCurrentDuid();
        // This is the currently playing row
        if ( null != currentDuid && true == currentDuid.equals( item.getDuid() ) )
        {
            // For a JLabel, applyRowStyle runs after this and sets the foreground again. Only the
            // active font stays from this step.
            applyActiveStyle( comp );
        }

        // Color the row based on playability of the item
        applyRowStyle( comp, entry.isPlayable(), entry.isErrored() );

        return comp;
    }


    private void applyActiveStyle( Component comp )
    {
        if ( comp instanceof JLabel )
        {
            JLabel label = (JLabel) comp;
            label.setFont( activeAttributes.getFont() );
            label.setForeground( activeAttributes.getForeground() );
        }
    }


    private void applyRowStyle( Component comp, boolean isPlayable, boolean hasErrored )
    {
        if ( comp instanceof JLabel )
        {
            JLabel label = (JLabel) comp;

            // Errored is checked first, so a row that is both errored and unplayable turns red. An
            // unplayable row without errors is gray, and any other row gets the standard
            // foreground.
            if ( true == hasErrored )
            {
                Color c = Color.RED;
                label.setForeground( c );
            }
            else if ( false == isPlayable )
            {
                Color c = Color.GRAY;
                label.setForeground( c );
            }
            else
            {
                label.setForeground( SkinForm.getStandardAttributes().getForeground() );
            }
        }
    }


    public static void loadAttributes( Skin skin )
    {
        // Must run before any playing row is rendered. A skin without this template makes
        // findTemplate's result the source of any failure here.
        activeAttributes = skin.findTemplate( "Service.Jukebox.Content.Active" ).getAttributes();
    }

}
