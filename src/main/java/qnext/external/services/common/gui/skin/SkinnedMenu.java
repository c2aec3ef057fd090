package qnext.external.services.common.gui.skin;

import java.util.List;

import javax.swing.JComponent;

/**
 * A skin popup menu of a form (the skin manager) whose items can show check marks.
 */
public abstract class SkinnedMenu extends SkinPopupMenu
{
    protected SkinForm context;

    protected SkinnedMenu(SkinForm skinManager, boolean lightWeight)
    {
        super(skinManager, lightWeight);
        context = skinManager;
    }

    /**
     * Marks the item of an index as the selected one.
     */
    public void setSelection(int index)
    {
        getSelectionModel().setSelectedIndex(index);
    }

    /**
     * Checks the items whose bits are set (bit i for item i).
     */
    public void setSelectedFlags(int flags)
    {
        List<JComponent> items = getItems();
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) instanceof javax.swing.AbstractButton)
            {
                ((javax.swing.AbstractButton) items.get(i)).setSelected(0 != (flags & (1 << i)));
            }
        }
    }

    @Override
    protected SkinnedMenu createSubmenu(String key)
    {
        return null;
    }
}
