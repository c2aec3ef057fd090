/*
 * Builds a popup with a disabled heading followed by one radio item per DisplayMode. Choosing an
 * item passes its mode to the controls' listener holder. Items are named after their mode so
 * callers can map a mode to a component index with indexOfMode, then check it with
 * setCheckedIndex.
 */
package qnext.external.services.jukebox.player.ui.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import com.qnext.media.audio.visualizer.Analyzer.DisplayMode;

import qnext.services.api.SkinAPI;

/**
 * The analyzer's popup: its display modes, the checked one in use; choosing one tells the controls.
 */
public class AnalyzerPopupMenu extends JPopupMenu
{
    /**
     * The group keeps the radio items mutually exclusive, so checking one unchecks the one checked
     * before.
     */
    private final ButtonGroup modes = new ButtonGroup();

    public AnalyzerPopupMenu(SkinAPI skinApi, final PlayerControls controls)
    {
        JMenuItem heading = new JMenuItem("Visualization");
        // The heading gets the menuItemId name so findIndex can also locate it. As the first
        // component it is index 0, which puts mode i at index i + 1.
        heading.setName(AnalyzerMenuConstants.getInstance().menuItemId);
        heading.setEnabled(false);
        add(heading);
        DisplayMode[] values = DisplayMode.values();
        for (int i = 0; i < values.length; i++)
        {
            final DisplayMode mode = values[i];
            // The label keeps the first letter of the constant's name and lowercases the rest, so
            // a constant named ABC_DEF shows as Abc_def.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.name().charAt(0) + mode.name().substring(1).toLowerCase());
            // The component name is the exact constant name, which indexOfMode searches for.
            item.setName(mode.name());
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    controls.getContext().getListenerHolder().displayModeChosen(mode);
                }
            });
            modes.add(item);
            add(item);
        }
    }

    /**
     * The index of the item of an id, -1 if none.
     */
    public int findIndex(String id)
    {
        // Scans every component, the heading included, and returns the first whose name equals id.
        // A null id throws on equals.
        for (int i = 0; i < getComponentCount(); i++)
        {
            Component item = getComponent(i);
            if (id.equals(item.getName()))
            {
                return i;
            }
        }
        return -1;
    }

    public void selectIndex(int index)
    {
        // This moves the menu's selection highlight, not the radio check; setCheckedIndex does
        // that.
        getSelectionModel().setSelectedIndex(index);
    }

    public int indexOfMode(DisplayMode mode)
    {
        // A null mode gives -1 without searching.
        return null == mode ? -1 : findIndex(mode.name());
    }

    public void setCheckedIndex(int index)
    {
        // Skips -1 and the heading, which is not a radio item. An index past the last component
        // would make getComponent throw.
        if (0 <= index && getComponent(index) instanceof JRadioButtonMenuItem)
        {
            ((JRadioButtonMenuItem) getComponent(index)).setSelected(true);
        }
    }
}
