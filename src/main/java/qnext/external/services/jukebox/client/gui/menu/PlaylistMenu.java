/*
 * Builds the skinned playlist menu with four actions: new playlist, view now playing, a playlist
 * submenu and clear list. getItemFlags runs a one-time buildMenu and derives a mask from the
 * playlist count. The submenu item is created as a filtered PlaylistSubMenu, and CommandListener
 * forwards the other three actions to the GUI's CategoryNavigator.
 */
package qnext.external.services.jukebox.client.gui.menu;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinnedMenu;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkin;
import qnext.external.services.jukebox.client.model.ItemFilter;

/**
 * Instance class of jukebox playlist menu.
 */
public class PlaylistMenu extends SkinnedMenu
{
    /**
     * Positions 0 to 3 line up with FLAG_1 to FLAG_8; the third entry, viewPlaylistAction, is also
     * the key treated as the submenu.
     */
    private static final String[] itemKeys = {
            JukeboxSkin.getInstance().newPlaylistAction
            , JukeboxSkin.getInstance().viewNowPlayingAction
            , JukeboxSkin.getInstance().viewPlaylistAction
            , JukeboxSkin.getInstance().clearListAction
        };
    private final static int FLAG_1 = 1;
    private final static int FLAG_2 = 2;
    private final static int FLAG_4 = 4;
    private final static int FLAG_8 = 8;

    private CommandListener listener;
    private KJBClientGui gui;
    private JukeboxSkin labels;
    /**
     * Set by initOnce before buildMenu, so a call back into initOnce during the build returns at
     * once.
     */
    private boolean initialized;

    public PlaylistMenu(KJBClientGui gui)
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
     * Keys are compared by reference, so the match holds only when the caller passes the same
     * String object read from the skin field stored in itemKeys.
     */
    @Override
    protected boolean isSubmenu(String key)
    {
        if (this.labels.viewPlaylistAction == key)
        {
            return true;
        }
        return false;
    }

    /**
     * Only the view-playlist key yields a submenu; it is marked filtered before it is returned, so
     * its first entry load uses getPlaylists and a click calls showPlaylist. Any other key gives
     * null.
     */
    @Override
    protected SkinnedMenu createSubmenu(String key)
    {
        if (this.labels.viewPlaylistAction == key)
        {
            PlaylistSubMenu sm = new PlaylistSubMenu(gui);
            sm.setFiltered(true);

            return sm;
        }

        return null;
    }

    /**
     * True only for the view-playlist key, again by reference comparison.
     */
    @Override
    protected boolean isSelectable(String key)
    {
        if (this.labels.viewPlaylistAction == key)
        {
            return true;
        }

        return false;
    }

    /**
     * The submenu key returns Integer.MAX_VALUE, every bit set, before initOnce runs. For other
     * keys new playlist, now playing and clear list (1 + 2 + 8 = 11) are always set, and 4 is
     * added when at least one playlist exists, giving 15.
     */
    @Override
    protected int getItemFlags(String key)
    {
        if (this.labels.viewPlaylistAction == key)
        {
            return Integer.MAX_VALUE;
        }

        initOnce();

        int flags = FLAG_1 + FLAG_2 + FLAG_8;
        ItemFilter plm = gui.getPlaylist();
        int count = plm.getPlaylistCount();
        if (0 < count)
        {
            flags += FLAG_4;
        }

        return flags;
    }

    @Override
    protected ActionListener getActionListener(int index)
    {
        if (null == listener)
        {
            listener = new CommandListener();
        }
        return listener;
    }

    private class CommandListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Dispatch uses the item's action command; a command matching no label does nothing.
            InstanceMenuItem item = (InstanceMenuItem) e.getSource();

            final String command = item.getActionCommand();

            final CategoryNavigator navigator = (CategoryNavigator) gui
                    .getNavigator();

            if (labels.newPlaylistAction.equals(command))
            {
                navigator.createPlaylist(true);
            }
            else if (labels.viewNowPlayingAction.equals(command))
            {
                // Jump the hierarchy to the playing now list
                //
                navigator.showPlaylist(null, null, false, true);
            }
            else if (labels.viewPlaylistAction.equals(command))
            {
                // do nothing, the submenu handles this
                //
            }
            else if (labels.clearListAction.equals(command))
            {
                // Perform the purge
                //
                navigator.clearPlaylist();
            }
        }
    }
}
