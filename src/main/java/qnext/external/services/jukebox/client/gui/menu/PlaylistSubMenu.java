/*
 * Lists playlists as skinned menu items and, on a click, has the navigator show or open the chosen
 * playlist. The playlist array is loaded once from the GUI's playlist model, either the filtered
 * set or all playlists depending on setFiltered, and then cached. getItemCount clears the key map,
 * may hide the tree's selected playlist and decides whether to page. getItemKey and getKeyAt turn
 * positions into keys built from each playlist's Duid, filling keyToEntry, which createItem reads
 * to build each button. More than ten remaining entries are split into nested "more" menus built
 * by createPageMenu.
 */
package qnext.external.services.jukebox.client.gui.menu;

import com.qnext.skin.InstanceMenu;
import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.gui.skin.SkinnedMenu;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkin;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;

/**
 * Instance class of a Jukebox Playlist submenu.
 */
public class PlaylistSubMenu extends SkinnedMenu
{
    /**
     * Entries per menu level; a paged level shows this many plus one more-item.
     */
    private static final int PAGE_SIZE = 10;
    private static final String MORE_KEY = "_JB_PLAYLISTS_MORE";
    /**
     * Sentinel returned by getKeyAt past the last entry; createPageMenu stops the page there.
     */
    private static final String END_KEY = "EOMI";
    private boolean paged;
    private PlaylistListener listener;
    /**
     * Loaded on the first getEntries call and never reloaded afterwards.
     */
    private DataRequest2[] entries;
    /**
     * Filled by getKeyAt and cleared by each getItemCount, so createItem can resolve only keys
     * that getKeyAt produced since the last clear.
     */
    private Map keyToEntry;
    private KJBClientGui gui;
    /**
     * Index in entries of the playlist hidden from the list, or -1 when nothing is hidden.
     */
    private int skipIndex;
    private boolean filtered;

    public PlaylistSubMenu(KJBClientGui gui)
    {
        super(gui.getSkinManager(), false);

        this.gui = gui;
    }

    /**
     * Runs buildMenu on every selection before the base class handles the index.
     */
    @Override
    public void setSelection(int index)
    {
        super.buildMenu();

        super.setSelection(index);
    }

    private DataRequest2[] getEntries()
    {
        if (null == this.entries)
        {
            ItemFilter pl = gui.getPlaylist();
            if (filtered)
            {
                this.entries = pl.getPlaylists((Boolean) null);
            }
            else
            {
                this.entries = pl.getAllPlaylists();
            }
        }
        return this.entries;
    }

    /**
     * The more-key yields the nested page only while paging is on; MORE_KEY is compared by
     * reference, which holds because getKeyAt returns the constant itself. Any other key must
     * already be in keyToEntry, and the button's action command becomes that decimal Duid key.
     */
    @Override
    protected JComponent createItem(String key)
    {
        JukeboxSkin skin = (JukeboxSkin) context.getSkinModel();
        if (true == paged && MORE_KEY == key)
        {
            return createPageMenu(1);
        }

        DataRequest2 entry = (DataRequest2) keyToEntry.get(key);
        MediaProperties info = entry.getProperties();

        String name = info.getString("Name");
        String actionName = null;

        // Entries whose CategoryName is SPlaylist get the shared-playlist action; all others get
        // the plain playlist action.
        if (info.getString("CategoryName").equals("SPlaylist"))
        {
            actionName = skin.sharedPlaylistItemAction;
        }
        else
        {
            actionName = skin.playlistItemAction;
        }

        AbstractButton btn = this.skinFactory.constructMenuItem(
                actionName, name, null, null, 0);
        btn.setText(name);
        btn.setActionCommand(key);

        return btn;
    }

    /**
     * Walks positions page*10 to (page+1)*10 inclusive, eleven at most; getKeyAt turns the last
     * one into MORE_KEY, which recurses into the next page. Example: with nothing hidden, page 1
     * shows entries 10 to 19 and position 20 opens page 2. The loop ends at the first END_KEY.
     */
    private AbstractButton createPageMenu(int page)
    {
        InstanceMenu menu = (InstanceMenu)
                skinFactory.constructMenu(null, MORE_KEY);

        int start = page * PAGE_SIZE;

        AbstractButton btn = null;
        for (int idx = start; idx <= (page + 1) * PAGE_SIZE; idx++)
        {
            String key = getKeyAt(idx, page);
            if (key.equals(MORE_KEY))
            {
                btn = createPageMenu(page + 1);
            }
            else if (key.equals(END_KEY))
            {
                break;
            }
            else
            {
                btn = (AbstractButton) createItem(key);
            }

            btn.addActionListener(listener);
            menu.add(btn);
        }

        menu.setHorizontalTextPosition(SwingConstants.CENTER);
        menu.setText(gui.getLocalizedString(LocaleStrings.MORE_ITEMS));

        return menu;
    }

    /**
     * Resets the key map, the hidden index and the paging flag before keys are requested, and
     * loads entries that getKeyAt reads directly. In unfiltered mode the playlist selected in the
     * tree is found by Duid and left out, so the count drops by one. Example: 15 playlists
     * including the selected one leave 14, more than 10, so paged is set and 11 is returned, ten
     * entries plus the more-item.
     */
    @Override
    protected int getItemCount()
    {
        if (null == this.keyToEntry)
        {
            this.keyToEntry = new HashMap();
        }
        else
        {
            this.keyToEntry.clear();
        }

        this.skipIndex = -1;

        DataRequest2[] entries = getEntries();
        int entryCount = entries.length;

        if (!filtered)
        {
            // Get our current duid
            //
            Duid activeList = gui.getTreeController().getSelectedDuid();
            if (activeList == null)
            {
                activeList = gui.getTreeController().getSelectedDuid();
            }
            Duid duid = activeList;

            // Find out where in the list it is at so we can skip it
            //
            if (null != duid)
            {
                for (int entryIdx = 0; entryIdx < entryCount; entryIdx++)
                {
                    if (true == duid.equals(
                            entries[entryIdx].getDescriptor().getDuid()))
                    {
                        this.skipIndex = entryIdx;
                        entryCount -= 1;
                        break;
                    }
                }
            }
        }

        // Exactly ten remaining entries are not paged; only a count above PAGE_SIZE turns paging
        // on.
        if (PAGE_SIZE < entryCount)
        {
            // Page it up!
            //
            paged = true;
            entryCount = 1 + PAGE_SIZE;
        }
        else
        {
            paged = false;
        }

        return entryCount;
    }


    @Override
    protected String getItemKey(int index)
    {
        return getKeyAt(index, 0);
    }

    /**
     * At or past the hidden entry the position moves up by one and so does the more-position, so
     * each page still holds ten entries. Example: skipIndex 3 on page 0 maps position 3 to entry 4
     * and position 10 to 11, which equals 10 + 1 and yields MORE_KEY.
     */
    private String getKeyAt(int index, int page)
    {
        boolean skipped = false;
        if (-1 != skipIndex && skipIndex <= index)
        {
            // We have to skip one
            //
            index += 1;
            skipped = true;
        }

        if (true == skipped)
        {
            if (index == PAGE_SIZE * (page + 1) + 1)
            {
                return MORE_KEY;
            }
        }
        else if (index == PAGE_SIZE * (page + 1))
        {
            // It's the "More..." item
            //
            return MORE_KEY;
        }

        // An index past the array returns END_KEY before the array is read.
        if (index >= entries.length)
        {
            // Past the last entry
            //
            return END_KEY;
        }

        // Assign a key for this new item
        //
        DataRequest2 entry = entries[index];
        // The key is the Duid's long value in decimal; putting it in keyToEntry is what lets
        // createItem find the entry later.
        String key = Long.toString(
                entry.getDescriptor().getDuid().longValue());

        keyToEntry.put(key, entry);

        return key;
    }

    @Override
    protected ActionListener getActionListener(int index)
    {
        if (null == listener)
        {
            listener = new PlaylistListener();
        }
        return listener;
    }

    private class PlaylistListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            InstanceMenuItem item = (InstanceMenuItem) e.getSource();

            final String command = item.getActionCommand();
            // MORE_KEY is compared by reference and only logs a message.
            if (MORE_KEY == command)
            {
                DebugLog.logMessage("Not implemented.");
            }
            else
            {
                // Both lookups return null when no entry's Duid text equals the command.
                Duid duid = findDuid(command);
                String name = findName(command);

                // Perform the jump...
                //
                CategoryNavigator navigator = (CategoryNavigator) gui
                        .getNavigator();

                // Filtered menus show the playlist by Duid and name; unfiltered ones open it by
                // Duid alone.
                if (filtered)
                {
                    navigator.showPlaylist(duid, name, false, true);
                }
                else
                {
                    navigator.openPlaylist(duid);
                }
            }
        }
    }


    /**
     * Searches the cached entries in order; a match needs Duid.toString to produce the same text
     * as the decimal key built in getKeyAt.
     */
    private Duid findDuid(String key)
    {
        DataRequest2[] entries = getEntries();

        for (int idx = 0; idx < entries.length; idx++)
        {
            Duid jukeduid = entries[idx].getDescriptor().getDuid();
            Duid duid = jukeduid;
            String uuid = duid.toString();
            if (uuid.equals(key))
                return duid;
        }

        return null;
    }

    /**
     * Same search as findDuid, returning the entry's Name property instead.
     */
    private String findName(String key)
    {
        DataRequest2[] entries = getEntries();

        for (int idx = 0; idx < entries.length; idx++)
        {
            String uuid = entries[idx].getDescriptor().getDuid().toString();
            if (uuid.equals(key))
                return entries[idx].getProperties().getString("Name");
        }

        return null;
    }

    /**
     * Takes effect on entries only if called before the first getEntries, since the array is
     * cached; it also picks showPlaylist over openPlaylist on click.
     */
    public void setFiltered(boolean filtered)
    {
        this.filtered = filtered;
    }
}
