/*
 * Builds the skinned context menu for tracks with thirteen actions and forwards each click to the
 * GUI's CategoryNavigator. getItemFlags works out the context the menu was opened in, either from
 * the playlist behind a focused play-now track panel or from the tree's selected category. It
 * picks a bit set for that context and then trims it by permission and selection count. The
 * add-to-playlist item is a submenu backed by an unfiltered PlaylistSubMenu.
 */
package qnext.external.services.jukebox.client.gui.menu;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTree;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.skin.SkinnedMenu;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.jukebox.client.gui.ContentView;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkin;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.engine.media.node.NodeIds;

/**
 * Concrete instance class of a context menu that adds
 * items appropriate for tracks.
 */
public class TrackContextMenu extends SkinnedMenu
{
    /**
     * Position i pairs with bit 1 << i: play song 1, play selected 2, playing now 4, save playlist
     * 8, rename 16, delete 32, remove from playlist 64, remove from now playing 128, artist 256,
     * album 512, genre 1024, add to playlist 2048, properties 4096.
     */
    private static final String[] itemKeys = {
            JukeboxSkin.getInstance().playSongAction
            , JukeboxSkin.getInstance().playSelectedAction
            , JukeboxSkin.getInstance().playingNowAction
            , JukeboxSkin.getInstance().savePlaylistAction
            , JukeboxSkin.getInstance().renamePlaylistAction
            , JukeboxSkin.getInstance().deletePlaylistAction
            , JukeboxSkin.getInstance().removeFromPlaylistAction
            , JukeboxSkin.getInstance().removeFromNowPlayingAction
            , JukeboxSkin.getInstance().artistViewAction
            , JukeboxSkin.getInstance().albumViewAction
            , JukeboxSkin.getInstance().genreViewAction
            , JukeboxSkin.getInstance().addToPlaylistAction
            , JukeboxSkin.getInstance().propertiesAction
        };
    private final static int FLAG_1 = 1;
    private final static int FLAG_2 = 2;
    private final static int FLAG_4 = 4;
    private final static int FLAG_8 = 8;
    private final static int FLAG_16 = 16;
    private final static int FLAG_32 = 32;
    private final static int FLAG_64 = 64;
    private final static int FLAG_128 = 128;
    private final static int FLAG_256 = 256;
    private final static int FLAG_512 = 512;
    private final static int FLAG_1024 = 1024;
    private final static int FLAG_2048 = 2048;
    private final static int FLAG_4096 = 4096;

    private CommandListener listener;
    private KJBClientGui gui;
    private JukeboxSkin labels;
    /**
     * Guards initOnce; it is set before buildMenu so a call back into initOnce during the build
     * returns at once.
     */
    private boolean initialized;


    public TrackContextMenu(KJBClientGui gui)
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
     * Keys are compared by reference, matching only the same String object held in itemKeys.
     */
    @Override
    protected boolean isSubmenu(String key)
    {
        if (labels.addToPlaylistAction == key)
        {
            return true;
        }

        return false;
    }

    /**
     * The submenu is left unfiltered, so it lists every playlist except the one selected in the
     * tree, and a click opens the chosen playlist through openPlaylist.
     */
    @Override
    protected SkinnedMenu createSubmenu(String key)
    {
        if (labels.addToPlaylistAction == key)
        {
            return new PlaylistSubMenu(gui);
        }
        return null;
    }

    @Override
    protected int getItemFlags(String key)
    {
        // Runs before any check, so even the submenu key triggers the one-time build.
        initOnce();

        if (labels.addToPlaylistAction == key)
        {
            return Integer.MAX_VALUE;
        }

        // While a tree has focus every key gets Integer.MAX_VALUE, all bits set, and no track
        // checks run.
        JComponent comp = gui.getFocusedComponent();
        if (comp instanceof JTree)
        {
            return Integer.MAX_VALUE;
        }

        ContentView cv = gui.getCurrentView();
        TrackListPanel tlp = null;
        // Only a focused CellSelectionTable supplies a track panel; any other focus leaves tlp
        // null and the tree's category is used instead.
        if (comp instanceof CellSelectionTable)
        {
            // Take the track panel behind the focused table
            //
            tlp = (TrackListPanel) ((CellSelectionTable) comp).getUserObject();
        }

        // An empty view gives 0 for every key other than the submenu key.
        if (0 == cv.getTrackCount())
        {
            return 0;
        }

        CategoryType category = gui.getTreeController().getSelectedType();
        boolean sharedPlaylist;
        boolean playable;
        boolean currentPlaylist;
        boolean playlist;
        boolean album;
        boolean artist;
        boolean genre;
        boolean search;

        // In play-now mode the context comes from the panel's playlist: its node's CategoryName
        // sets the booleans, and currentPlaylist compares its Duid with the active playlist. A
        // missing node gives an empty name, so every name test is false.
        if (null != tlp && tlp.isPlayNowMode())
        {
            Duid panelJukeduid = tlp.getSession().getPlaylistDuid();

            ItemFilter model = gui.getPlaylist();
            Duid currentJukeduid = model.getActivePlaylist().getDuid();
            NodeIds nodeIds = (NodeIds) model.getNodeTree().duidToNode(
                    panelJukeduid);
            String categoryName = null == nodeIds ? "" : nodeIds.getProperty().getString(
                    "CategoryName");

            sharedPlaylist = categoryName.equals("SPlaylist");
            playable = gui.isPlaybackEnabled() && sharedPlaylist;
            currentPlaylist = currentJukeduid.equals(panelJukeduid);
            playlist = categoryName.equals("Playlist");
            album = categoryName.equals("Album");
            artist = categoryName.equals("Artist");
            genre = categoryName.equals("Genre");
            search = categoryName.equals("SearchResults");
        }
        else
        {
            // Without a tree category there is no context and the mask is 0.
            if (null == category)
            {
                return 0;
            }

            sharedPlaylist = CategoryType.SHARED_PLAYLIST == category;
            playable = gui.isPlaybackEnabled() && sharedPlaylist;
            currentPlaylist = CategoryType.CURRENT_PLAYLIST == category;
            playlist = CategoryType.PLAYLIST == category;
            album = CategoryType.ALBUM == category;
            artist = CategoryType.ARTIST == category;
            genre = CategoryType.GENRE == category;
            search = CategoryType.SEARCH == category
                    || CategoryType.SEARCH_RESULT == category;
        }

        // Branches are tried in order, so the first true context wins; a category that is none of
        // these and not album, artist or genre starts from 0. Example: a plain playlist starts
        // with 1+2+4+64+256+512+1024+2048+4096 = 8007.
        int flags = 0;
        if (currentPlaylist)
        {
            flags = FLAG_1 + FLAG_8 + FLAG_128 + FLAG_256 + FLAG_512
                    + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (search)
        {
            flags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_256 + FLAG_512
                    + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (playlist)
        {
            flags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_64 + FLAG_256 + FLAG_512
                    + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (sharedPlaylist)
        {
            flags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_256 + FLAG_512
                    + FLAG_1024 + FLAG_2048 + FLAG_4096;
            // Shared playlists gain bit 64 only when gui.isPlaybackEnabled() is true.
            if (playable)
                flags |= FLAG_64;
        }
        else if (!album && !artist && !genre)
        {
            flags = 0;
        }
        else
        {
            flags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_256 + FLAG_512
                    + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }

        // Drop "add to playlist" unless the GUI allows it
        //
        if (0 != (FLAG_2048 & flags) && false == gui.canPlaySelection())
        {
            flags -= FLAG_2048;
        }

        // A count of 0 makes both booleans true, so an empty selection also drops the three browse
        // bits in list contexts. Example: with canPlaySelection true, a playlist mask of 8007
        // becomes 6215 with two selected tracks, and 8007 - 1792 - 4096 - 64 = 2055 with none,
        // leaving play song, play selected, playing now and add to playlist.
        int selCount = cv.getSelectionCount();
        boolean multipleSelection = selCount != 1;
        boolean noSelection = selCount < 1;

        // Browsing by artist/album/genre needs exactly one selected track
        //
        if (multipleSelection && (playlist || sharedPlaylist || search || currentPlaylist))
        {
            flags -= FLAG_256;
            flags -= FLAG_512;
            flags -= FLAG_1024;
        }

        if (noSelection)
        {
            // Block the properties menu item if there are no selections
            //
            flags -= FLAG_4096;
        }

        if (noSelection && playlist)
        {
            // Nothing to remove from the playlist without a selection
            //
            flags -= FLAG_64;
        }
        if (noSelection && currentPlaylist)
        {
            // Nothing to remove from now playing without a selection
            //
            flags -= FLAG_128;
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


    //---------------------------------------------
    @Override
    protected boolean isSelectable(String key)
    {
        boolean special = false;
        if (key.equals(labels.savePlaylistAction)
                || key.equals(labels.deletePlaylistAction)
                || key.equals(labels.genreViewAction)
                || key.equals(labels.addToPlaylistAction)
                || key.equals(labels.removeFromNowPlayingAction))
        {
            special = true;
        }

        return special;
    }

    //---------------------------------------------

    private class CommandListener implements ActionListener
    {
        /**
         * Each label maps to one navigator call with no item data passed; both remove labels share
         * removeSelection, and add to playlist has no branch here because that key is a submenu.
         */
        public void actionPerformed(ActionEvent e)
        {
            InstanceMenuItem item = (InstanceMenuItem) e.getSource();

            final String command = item.getActionCommand();

            final CategoryNavigator navigator = (CategoryNavigator) gui
                    .getNavigator();

            if (labels.renamePlaylistAction.equals(command))
            {
                navigator.renamePlaylist();
            }
            else if (labels.deletePlaylistAction.equals(command))
            {
                navigator.deletePlaylist();
            }
            else if (labels.removeFromPlaylistAction.equals(command)
                    || labels.removeFromNowPlayingAction.equals(command))
            {
                navigator.removeSelection();
            }
            else if (labels.savePlaylistAction.equals(command))
            {
                navigator.savePlaylist();
            }
            else if (labels.playingNowAction.equals(command))
            {
                navigator.showPlayingNow();
            }
            else if (labels.playSongAction.equals(command))
            {
                navigator.playSong();
            }
            else if (labels.playSelectedAction.equals(command))
            {
                navigator.playSelected();
            }
            else if (labels.artistViewAction.equals(command))
            {
                navigator.browseBy(CategoryType.ARTISTS);
            }
            else if (labels.albumViewAction.equals(command))
            {
                navigator.browseBy(CategoryType.ALBUMS);
            }
            else if (labels.genreViewAction.equals(command))
            {
                navigator.browseBy(CategoryType.GENRES);
            }
            else if (labels.propertiesAction.equals(command))
            {
                navigator.showProperties();
            }
        }
    }
}
