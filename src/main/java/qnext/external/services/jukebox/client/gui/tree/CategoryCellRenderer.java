/*
 * Draws each non-root category node as a panel with no layout manager, holding an icon label and a
 * text label placed by hand, with the text indented by one icon width per tree level. A selected
 * row takes its colours from the tree's component template, other rows from the tree, focus adds a
 * box border, and the tree's container-focused row gets the rollover colour and border. getIndentX
 * reads iconWidth from whatever renderer the tree holds, and that field is set only while
 * rendering a node that has an icon. So indents stay zero until such a node is painted, and each
 * row is indented with the width stored by the row painted before it.
 */
package qnext.external.services.jukebox.client.gui.tree;

import com.qnext.skin.ComponentTree;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.Skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.border.BoxLineBorder;
import qnext.external.services.common.gui.skin.SkinColors;
import qnext.external.services.common.gui.skin.SkinUtils;

/**
 * Implements a renderer for the Category tree.
 */
public class CategoryCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
   static final boolean  highlightEnabled = false;
   private Dimension prefSize = new Dimension(0, 0);
   private JPanel            panel;
   private JLabel            textLabel;
   private JLabel            iconLabel;
   private Border            selectedBorder;
   private Border            rolloverBorder;
   private Color             rolloverColor;
   private int				 iconWidth;
   
   public CategoryCellRenderer(Skin skin)
   {
       super();
       
       iconLabel = new JLabel("");
       panel = new JPanel(null);
       textLabel = new JLabel();
       
       panel.add(iconLabel);
       panel.add(textLabel);
       
       rolloverColor = SkinUtils.resolveColorConstant (skin, "SERVICE.JUKEBOX.SERVICE.CATEGORY.ROLLOVER.COLOR");
       Color rolloverBorderColor = SkinUtils.resolveColorConstant (skin, "SERVICE.JUKEBOX.SERVICE.CATEGORY.ROLLOVER.COLOR.BORDER");
       selectedBorder = new BoxLineBorder(SkinColors.getBorderColor(), 0, 0, 0, 0, true, true);
       rolloverBorder = new BoxLineBorder(rolloverBorderColor, 0, 0, 0, 0, true, true);                  
   }

   /**
    * This method is used to configure the renderer. 
    *
    * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
       CategoryNode node = (CategoryNode)value;
       if (true == node.isRoot())
       {
           // The root is never drawn as a panel; the plain DefaultTreeCellRenderer label is
           // returned without being set up.
           return this;            
       }
      
       if (selected) 
       {
    	   // The tree must be an InstanceTree whose component template is a ComponentTree, or
    	   // these casts throw ClassCastException.
    	   ComponentTree ctree = (ComponentTree) ((InstanceTree) tree).getComponentTemplate();
           panel.setBackground(ctree.getSelectBackground());
           textLabel.setForeground(ctree.getSelectForeground());
       } 
       else 
       {
            panel.setBackground(tree.getBackground());
            textLabel.setForeground(tree.getForeground());
       }
    
       if (hasFocus)
       {
           panel.setBorder(selectedBorder);
       }
       else
       {
           panel.setBorder(null);
       }
       
       // This check runs after the selection and focus steps, so on an unselected
       // container-focused row the rollover colour and border replace what those steps set.
       if (!selected &&  row==((InstanceTree)tree).getContainerFocusedItem())
       {
    	   panel.setBackground(rolloverColor);
    	   panel.setBorder(rolloverBorder);           
       }

       // Example: level 2 with a stored icon width of 16 gives an indent of 32.
       int indentX = getIndentX(tree, node);
       
       textLabel.setFont(tree.getFont());
       textLabel.setText(String.valueOf(value));

       // Centres the text vertically: a row height of 20 and a text height of 14 give y = 3.
       int iconLabelY = (tree.getRowHeight()-textLabel.getPreferredSize().height)/2;
       textLabel.setLocation(indentX, iconLabelY);
       // use a fixed, very wide panel
       prefSize = new Dimension(2000, tree.getRowHeight());

       // getPreferredSize returns this value, so the row reports a width of 2000 and the row
       // height.
       panel.setPreferredSize(prefSize);
       
       // The text label runs from the indent to the right edge of the tree's visible area.
       Dimension size = new Dimension(tree.getVisibleRect().width-indentX, textLabel.getPreferredSize().height);
       textLabel.setSize(size);
       
       // A collapsed leaf has no icon, so the icon label is cleared and its bounds are not
       // updated.
       Icon icon = getIcon(tree, expanded, leaf);
       iconLabel.setIcon(icon);
       if (null != icon)
       {
    	   // Kept for getIndentX, so the next call to getTreeCellRendererComponent or
    	   // getIconBounds indents with this width.
    	   iconWidth = icon.getIconWidth();
	       Rectangle iconRect = getIconBounds(tree, node, expanded, leaf);
	       iconLabel.setLocation(iconRect.x, iconRect.y);
	       Dimension dimension = new Dimension(iconRect.width, iconRect.height);
	       iconLabel.setSize(dimension);
       }
  
       return panel;
   }
   
   public Rectangle getIconBounds(JTree tree, CategoryNode node, boolean expanded, boolean leaf)
   {
	    Icon icon = getIcon(tree, expanded, leaf);
	    // Besides computing the bounds, this also loads the icon into the shared icon label.
	    iconLabel.setIcon(icon);
	    
    	if (null != icon)
    	{
	    	int indentX = getIndentX(tree, node);		    	
	    	int iconWidth = icon.getIconWidth();
			int iconHeight = icon.getIconHeight();
			
	    	int iconY = (tree.getRowHeight()-iconHeight)/2;
	    	
	    	// The icon sits just left of the text: an indent of 32 and an icon of 16x16 in a
	    	// 20-pixel row give (16, 2, 16, 16).
	    	return new Rectangle(indentX-iconWidth, iconY, iconWidth, iconHeight);
    	}
    	return null;
   }
   
   static int getIndentX(JTree tree, CategoryNode node)
   {
	   // The tree's renderer must be a CategoryCellRenderer, or this cast throws.
	   CategoryCellRenderer renderer = (CategoryCellRenderer) tree.getCellRenderer();
	   if (null == renderer)
	   {
		   return -1;
	   }
	   // indent by one icon width for every level
	   int level = node.getLevel();
	   return renderer.iconWidth * level;	   
   }

   /**
    * The expanded flag is tested first, so an expanded node always gets the expand icon; a
    * collapsed non-leaf gets the collapse icon; a collapsed leaf gets null.
    */
   protected Icon getIcon(JTree tree, boolean expanded, boolean leaf)
   {
	    ComponentTree ctree = (ComponentTree) ((InstanceTree) tree).getComponentTemplate();
		ImageIcon icon = null;

		if (true == expanded)
		{
			icon = ctree.getExpand ();
		}
		else if (false==expanded && false==leaf)
		{
			icon = ctree.getCollapse ();
		}
	   return icon;
   }
   
   /**
    * Return the preferred size.
    */
   public Dimension getPreferredSize()
   {
       // Before the first non-root node is rendered this is 0x0; the editor's container uses its
       // height when sizing itself.
       return prefSize;             
   }

}
