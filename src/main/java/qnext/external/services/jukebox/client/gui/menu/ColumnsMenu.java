/*
 * Builds a skinned menu of six column headers and toggles the chosen column in or out of the
 * category view's column mask. getItemFlags runs a one-time buildMenu and offers all six headers,
 * or only track and album in album view. ToggleListener reads the current mask from the details
 * view, flips one bit and writes the result to the album or track column setting. toFlagMask
 * converts between the two bit orders used here for year and length.
 */
package qnext.external.services.jukebox.client.gui.menu;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinnedMenu;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.albums.AlbumDataModel;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkin;

/**
 * Menu toggling which columns of the track tables are shown.
 */
public class ColumnsMenu extends SkinnedMenu
{
    /**
     * Year sits at position 4 (bit 16) and length at position 5 (bit 32) here, the reverse of the
     * bits ToggleListener assigns to them.
     */
    private static final String[] itemKeys = {
            JukeboxSkin.getInstance().tableHeaderTrack
            , JukeboxSkin.getInstance().tableHeaderArtist
            , JukeboxSkin.getInstance().tableHeaderAlbum
            , JukeboxSkin.getInstance().tableHeaderGenre
            , JukeboxSkin.getInstance().tableHeaderYear
            , JukeboxSkin.getInstance().tableHeaderLength
        };
    private final static int FLAG_1 = 1;
    private final static int FLAG_2 = 2;
    private final static int FLAG_4 = 4;
    private final static int FLAG_8 = 8;
    private final static int FLAG_16 = 16;
    private final static int FLAG_32 = 32;

    private ToggleListener listener;
    private KJBClientGui gui;
    private JukeboxSkin labels;
    /**
     * Set by initOnce before buildMenu, so a call back into initOnce during the build returns at
     * once.
     */
    private boolean initialized;


    public ColumnsMenu(KJBClientGui gui)
    {
        super(gui.getSkinManager(), false);

        this.gui = gui;
        this.labels = JukeboxSkin.getInstance();
    }


    protected void initOnce()
    {
        if (initialized)
            return;
        initialized = true;

        super.buildMenu();
    }

    @Override
    protected int getItemCount()
    {
        return itemKeys.length;
    }


    @Override
    protected String getItemKey(int index)
    {
        return itemKeys[index];
    }

    /**
     * The key is ignored. In album view the mask is 1 + 4 = 5, the track and album positions only;
     * otherwise all six bits give 63.
     */
    @Override
    protected int getItemFlags(String key)
    {
        initOnce();

        int flags = FLAG_1 + FLAG_4;
        if (! gui.getCategoryView().isAlbumView())
        {
            flags += FLAG_2 + FLAG_8 + FLAG_16 + FLAG_32;
        }

        return flags;
    }

    /**
     * Converts a column mask by swapping the 16 and 32 bits.
     */
    public int toFlagMask(int mask)
    {
        // Each bit of mask found in values2 sets the bit at the same index in vals. Example: mask
        // 17 (track plus 16) becomes 1 + 32 = 33; bits above 32 are never checked and are dropped.
        int flags = 0;
        int[] values2 = new int[]{FLAG_1, FLAG_2, FLAG_4, FLAG_8, FLAG_16, FLAG_32};
        int[] vals = new int[]{FLAG_1, FLAG_2, FLAG_4, FLAG_8, FLAG_32, FLAG_16};

        int idx = 0;
        for (int val : values2)
        {
            if (0 < (mask & val))
                flags += vals[idx];
            idx++;
        }

        return flags;
    }

    @Override
    protected ActionListener getActionListener(int index)
    {
        if (null == listener)
        {
            listener = new ToggleListener();
        }
        return listener;
    }

    private class ToggleListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            InstanceMenuItem item = (InstanceMenuItem) e.getSource();

            String command = item.getActionCommand();
            CategoryNavigator navigator = (CategoryNavigator) gui
                    .getNavigator();

            // The current mask comes from the details view, while the new mask is written to the
            // category view below.
            int mask = gui.getDetailsView().getColumnFlags();

            // flagmap stays 0 when the command matches no header, and the mask then passes through
            // unchanged.
            int flagmap = 0;
            if (labels.tableHeaderTrack.equals(command))
            {
                flagmap = FLAG_1;
            }
            else if (labels.tableHeaderArtist.equals(command))
            {
                flagmap = FLAG_2;
            }
            else if (labels.tableHeaderAlbum.equals(command))
            {
                flagmap = FLAG_4;
            }
            else if (labels.tableHeaderGenre.equals(command))
            {
                flagmap = FLAG_8;
            }
            else if (labels.tableHeaderLength.equals(command))
            {
                flagmap = FLAG_16;
            }
            else if (labels.tableHeaderYear.equals(command))
            {
                flagmap = FLAG_32;
            }

            // flagmap is a single bit, so subtracting it when set and adding it when clear toggles
            // it. Example: mask 7 and the artist item (2) give 5; mask 5 and artist give 7 again.
            int fields = 0;
            if (0 < (mask & flagmap))
            {
                fields = mask - flagmap;
            }
            else
            {
                fields = mask + flagmap;
            }

            // A toggle that would leave no column is ignored, so the last shown column cannot be
            // turned off; e.g. mask 1 with the track item gives 0 and nothing is written.
            if (0 == fields)
                return;

            AlbumDataModel vdo = gui.getCategoryView();

            // The same mask goes to the album columns or the track columns depending on the view,
            // so each view keeps its own setting.
            if (vdo.isAlbumView())
            {
                vdo.setAlbumColumns(fields);
            }
            else
            {
                vdo.setTrackColumns(fields);
            }
        }
    }
}
