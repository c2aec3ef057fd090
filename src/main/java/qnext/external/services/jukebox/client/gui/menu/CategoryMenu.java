/*
 * Builds a skinned menu of six category labels and, when one is chosen, asks the GUI's navigator
 * to show the matching category. It overrides the SkinnedMenu hooks for item count, keys, flags
 * and listeners. getItemFlags runs a one-time buildMenu and derives a bit mask from the playlist
 * model. One shared CommandListener maps the chosen label back to a CategoryType.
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
import qnext.external.services.jukebox.core.category.CategoryType;

/**
 * Menu switching the category shown by the navigator.
 */
public class CategoryMenu extends SkinnedMenu
{
    /**
     * Position i in this array lines up with FLAG value 1 << i, so artists pairs with 1 and search
     * results with 32; the labels are read from the JukeboxSkin singleton once, when the class is
     * initialised.
     */
    private static final String[] itemKeys = {
            JukeboxSkin.getInstance().categoryArtistsLabel
            , JukeboxSkin.getInstance().categoryAlbumsLabel
            , JukeboxSkin.getInstance().categoryGenreLabel
            , JukeboxSkin.getInstance().categoryPlaylistsLabel
            , JukeboxSkin.getInstance().categoryNowPlayingLabel
            , JukeboxSkin.getInstance().categorySearchResultsLabel
        };
    /**
     * Each constant is 1 shifted left by an itemKeys index; getItemFlags sums them into one mask.
     */
    private final static int FLAG_1 = 1;
    private final static int FLAG_2 = 2;
    private final static int FLAG_4 = 4;
    private final static int FLAG_8 = 8;
    private final static int FLAG_16 = 16;
    private final static int FLAG_32 = 32;

    private CommandListener listener;
    private KJBClientGui gui;
    private JukeboxSkin labels;
    /**
     * Set by initOnce so that buildMenu runs at most once per instance.
     */
    private boolean initialized;


    public CategoryMenu(KJBClientGui gui)
    {
        super(gui.getSkinManager(), false);

        this.gui = gui;
        this.labels = JukeboxSkin.getInstance();
    }


    protected void initOnce()
    {
        if (initialized)
            return;
        // The flag is raised before buildMenu, so any call back into initOnce during the build
        // returns at once instead of building again.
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
     * The key argument is not consulted, so every item gets the same mask for the current playlist
     * state. Artists, albums, genres and now playing (1+2+4+16 = 23) are always set; playlists (8)
     * needs at least one playlist and search results (32) needs stored results. Example: three
     * playlists and no search results give 23 + 8 = 31.
     */
    @Override
    protected int getItemFlags(String key)
    {
        initOnce();

        int flags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_16;
        ItemFilter plm = gui.getPlaylist();
        int count = plm.getPlaylistCount();
        if (0 < count)
        {
            flags += FLAG_8;
        }

        if (gui.getPlaylist().hasSearchResults())
        {
            flags += FLAG_32;
        }

        return flags;
    }

    /**
     * The listener is created lazily and the same instance is returned for every index, so
     * dispatch depends on the item's action command, not its position.
     */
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
            // A source of any other type makes this cast throw ClassCastException.
            InstanceMenuItem item = (InstanceMenuItem) e.getSource();

            String command = item.getActionCommand();
            CategoryNavigator navigator = (CategoryNavigator) gui
                    .getNavigator();

            // The command is compared with the same skin labels listed in itemKeys; a command
            // matching no label does nothing.
            if (labels.categoryArtistsLabel.equals(command))
            {
                navigator.showCategory(CategoryType.ARTISTS);
            }
            else if (labels.categoryAlbumsLabel.equals(command))
            {
                navigator.showCategory(CategoryType.ALBUMS);
            }
            else if (labels.categoryGenreLabel.equals(command))
            {
                navigator.showCategory(CategoryType.GENRES);
            }
            else if (labels.categoryPlaylistsLabel.equals(command))
            {
                navigator.showCategory(CategoryType.PLAYLISTS);
            }
            else if (labels.categoryNowPlayingLabel.equals(command))
            {
                navigator.showCategory(CategoryType.NOW_PLAYING);
            }
            else if (labels.categorySearchResultsLabel.equals(command))
            {
                navigator.showCategory(CategoryType.SEARCH_RESULTS);
            }
        }
    }
}
