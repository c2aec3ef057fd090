package qnext.external.services.jukebox.player.ui.menu;

import java.awt.Component;

import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.SkinForm;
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
