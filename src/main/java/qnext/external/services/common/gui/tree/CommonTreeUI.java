package qnext.external.services.common.gui.tree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The tree UI of the skinned trees: no lines, no expand handles and no indent, since their cell
 * renderers draw the expand icons and indent by level themselves; a click expands or collapses a node
 * only through the tree's own mouse handler.
 */
public class CommonTreeUI extends BasicTreeUI
{
    @Override
    protected void installDefaults()
    {
        super.installDefaults();
        setLeftChildIndent(0);
        setRightChildIndent(0);
    }

    @Override
    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
            TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
    {
    }

    @Override
    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
    {
    }

    @Override
    protected boolean isLocationInExpandControl(TreePath path, int mouseX, int mouseY)
    {
        return false;
    }

    @Override
    protected boolean isToggleEvent(MouseEvent event)
    {
        return false;
    }

    @Override
    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
            TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
    {
    }
}
