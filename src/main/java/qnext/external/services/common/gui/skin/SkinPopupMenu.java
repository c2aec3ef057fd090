package qnext.external.services.common.gui.skin;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import com.qnext.skin.SkinUtility;

/**
 * A popup menu built from the skin: one item per key a subclass gives, its text the skin's string of
 * the key and its action command the key itself. A state has one bit per item (bit i for item i):
 * computeState asks the subclass for it, setState builds the items again and enables those it has;
 * a submenu's items take the flags the subclass gives for the submenu's key.
 */
public abstract class SkinPopupMenu extends JPopupMenu
{
    protected final SkinUtility skinFactory;
    private final List<JComponent> items = new ArrayList<JComponent>();
    private boolean built;

    /**
     * @param skinManager the form whose skin gives the items
     * @param lightWeight whether the popup may be drawn inside its window
     */
    protected SkinPopupMenu(SkinForm skinManager, boolean lightWeight)
    {
        skinFactory = skinManager.getSkinApi().getUtility();
        setLightWeightPopupEnabled(lightWeight);
    }

    protected abstract int getItemCount();

    protected abstract String getItemKey(int index);

    protected abstract ActionListener getActionListener(int index);

    /**
     * The state bits for the items, or for the items of the submenu of the key; all by default.
     */
    protected int getItemFlags(String key)
    {
        return Integer.MAX_VALUE;
    }

    protected boolean isSubmenu(String key)
    {
        return false;
    }

    protected SkinPopupMenu createSubmenu(String key)
    {
        return null;
    }

    /**
     * @return true for an item followed by a separator
     */
    protected boolean isSelectable(String key)
    {
        return false;
    }

    protected JComponent createItem(String key)
    {
        return skinFactory.constructMenuItem(key, null, null, null, 0);
    }

    /**
     * Builds the items again from the keys.
     */
    protected void buildMenu()
    {
        built = true;
        removeAll();
        items.clear();
        int count = getItemCount();
        for (int i = 0; i < count; i++)
        {
            String key = getItemKey(i);
            JComponent item;
            SkinPopupMenu submenu = isSubmenu(key) ? createSubmenu(key) : null;
            if (null != submenu)
            {
                JMenu menu = (JMenu) skinFactory.constructMenu(null, key);
                submenu.setState(getItemFlags(key));
                for (Component c : submenu.getComponents())
                {
                    menu.add(c);
                }
                item = menu;
            }
            else
            {
                item = createItem(key);
                if (item instanceof AbstractButton && !(item instanceof JMenu))
                {
                    ((AbstractButton) item).addActionListener(getActionListener(i));
                }
            }
            items.add(item);
            add(item);
            if (isSelectable(key) && i < count - 1)
            {
                addSeparator();
            }
        }
    }

    public int computeState()
    {
        return getItemFlags(null);
    }

    /**
     * Builds the items again (submenus list what is there now) and enables those whose bits are set.
     */
    public void setState(int state)
    {
        buildMenu();
        for (int i = 0; i < items.size(); i++)
        {
            items.get(i).setEnabled(i < 31 && 0 != (state & (1 << i)));
        }
    }

    /**
     * The items, in the order of the keys.
     */
    protected List<JComponent> getItems()
    {
        return items;
    }

    @Override
    public void show(Component invoker, int x, int y)
    {
        if (!built)
        {
            buildMenu();
        }
        super.show(invoker, x, y);
    }

    public void close()
    {
        setVisible(false);
    }
}
