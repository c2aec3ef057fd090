package qnext.external.services.jukebox.player.ui.menu;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.jukebox.client.data.TrackInfo;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.services.api.SkinAPI;

/**
 * The popup over a cover: an item for each track of the album, named by the track's key.
 */
public class AlbumMenu extends JPopupMenu
{
    public AlbumMenu(SkinAPI skinApi, SkinForm owner)
    {
    }

    /**
     * The index of the item of a track key, -1 if none.
     */
    public int findIndex(String trackKey)
    {
        for (int i = 0; i < getComponentCount(); i++)
        {
            if (String.valueOf(trackKey).equals(getComponent(i).getName()))
            {
                return i;
            }
        }
        return -1;
    }

    public void selectIndex(int index)
    {
        getSelectionModel().setSelectedIndex(index);
    }

    /**
     * Makes one item for each track, named by its key and showing its title.
     */
    public void setTracks(List tracks)
    {
        removeAll();
        for (Iterator it = tracks.iterator(); it.hasNext();)
        {
            TrackInfo track = (TrackInfo) it.next();
            JMenuItem item = new JMenuItem(track.getTitle());
            item.setName(MediaManager.buildTrackKey(track.getTitle(), track.getArtist(), track.getAlbum()));
            add(item);
        }
    }

    public void showMenu(Component invoker, int x, int y)
    {
        show(invoker, x, y);
    }

    /**
     * Shows the menu when it has items.
     */
    @Override
    public void show(Component invoker, int x, int y)
    {
        if (0 < getComponentCount())
        {
            super.show(invoker, x, y);
        }
    }
}
