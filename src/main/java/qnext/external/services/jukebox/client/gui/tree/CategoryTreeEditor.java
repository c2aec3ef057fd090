/*
 * Edits category names in place, using Swing's DefaultTreeCellEditor with a container that paints
 * the tree background and the editing icon, then stretches the text field across the visible width
 * of the tree. determineOffset gets the row's indent from CategoryCellRenderer.getIndentX and
 * moves it 3 pixels left; that value is both the icon's x and the text field's x. A focus listener
 * on the real editor's component stops the base class's pending edit timer when the field gains
 * focus, and ends editing when the field loses focus. dispose removes that listener and detaches
 * the tree.
 */
package qnext.external.services.jukebox.client.gui.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

public class CategoryTreeEditor extends DefaultTreeCellEditor implements Disposable
{
    private CategoryCellRenderer categoryRenderer;
    private Color background;
    private int rowIndent;
    private FocusListener focusListener;
    private int iconX;
    /**
     * 0 until dispose has run, then 1.
     */
    private int state = 0;
    
    public CategoryTreeEditor(JTree tree, DefaultTreeCellRenderer renderer, DefaultCellEditor editor)
    {
        super(tree, renderer, editor);

        this.categoryRenderer = (CategoryCellRenderer)renderer;
        this.focusListener = new FocusListener()
        {
            public void focusGained(FocusEvent e) 
            {
                // The base class timer starts editing after a click delay; stopping it here means
                // a pending start cannot fire once the field already has focus.
                if (null != CategoryTreeEditor.this.timer)
                {
                    CategoryTreeEditor.this.timer.stop();
                }
            }

            public void focusLost(FocusEvent e) 
            {
                // Losing focus commits the edit through stopEditing instead of leaving the field
                // open.
                if (true == tree.isEditing())
                {
                    tree.stopEditing();
                }
            }
        };
        // The listener is held in a field so that dispose can remove this same instance.
        editor.getComponent().addFocusListener(focusListener);
    }
    
    protected Container createContainer() 
    {
        return new EditorContainer();
    }

    public class EditorContainer extends Container 
    {

        public EditorContainer() 
        {
            // No layout manager; doLayout places the editing component itself.
            setLayout(null);
        }

        public void paint(Graphics g) 
        {
            Color color = g.getColor();
            Dimension size = getSize();

            // Fills with the tree background saved by determineOffset, then restores the previous
            // colour before the children paint.
            g.setColor(background);
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(color);

            super.paint(g);
            
            if (editingIcon != null) 
            {
                // Centres the icon vertically and clamps y at 0 when the icon is taller than the
                // container.
                int iconY = Math.max(0, (getSize().height - editingIcon.getIconHeight())/2);
                editingIcon.paintIcon(this, g, iconX, iconY);
                
            }
            
            // Draws a one-pixel outline in the base class's border selection colour, if one is
            // set.
            Color borderC = getBorderSelectionColor();

            if (borderC != null) 
            {
                g.setColor(borderC);
                g.drawRect(0, 0, size.width - 1, size.height - 1);
            }
        }

        public void doLayout() 
        {
            if (editingComponent != null) 
            {
                Dimension size = getSize();
                Dimension pSize = editingComponent.getPreferredSize();
                
                editingComponent.setLocation(offset, 0);
                // Example: a container 300 wide with offset 29 gives a field from x 29 that is 261
                // wide.
                editingComponent.setBounds(offset, 0, size.width-offset-10,
                        size.height);
            }
        }

        public Dimension getPreferredSize() 
        {
            if (editingComponent != null) 
            {   
                Dimension componentPSize = editingComponent.getPreferredSize();

                componentPSize.width += (offset + 5);

                Dimension rendererSize = 
                    (CategoryTreeEditor.this.renderer != null) ?
                    CategoryTreeEditor.this.renderer.getPreferredSize() : null;
                
                if (rendererSize != null) 
                {
                    // The height is the largest of the field's preferred height, the renderer's
                    // last row height and the icon height.
                    componentPSize.height = Math.max(componentPSize.height, rendererSize.height);
                }

                if (editingIcon != null) 
                {
                    componentPSize.height = Math.max(componentPSize.height, 
                                                    editingIcon.getIconHeight());
                }

                // text box width expands to fill the width of the tree.
            	componentPSize.width = tree.getVisibleRect().width;
                
                return componentPSize;
            } 
            else 
            {
                // With no editing component the container reports a zero size.
                return new Dimension(0, 0);
            }
        }
    }
        
    public void actionPerformed(ActionEvent e) 
    {
        // This is the timer callback of the base class; it starts editing only if a path was
        // recorded, no edit is running, the tree owns focus, and both the tree and its parent have
        // non-zero size.
        if(tree != null && lastPath != null 
                && false == tree.isEditing() 
                && true == tree.isFocusOwner()
                && tree.getWidth() > 0
                && tree.getHeight() > 0
                && tree.getParent().getHeight() > 0)
        {
            tree.startEditingAtPath(lastPath);
        }
    }
    

    
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) 
    {
        CategoryNode node = (CategoryNode)value;
        this.rowIndent = row;
        background = tree.getBackground();
        
        // For the root, offset and iconX keep their values from the previous call.
        if (true == node.isRoot())
        {
            return;
        }

        iconX = CategoryCellRenderer.getIndentX(tree, node);
		    
        offset = 0;
        // Example: an indent of 32 gives iconX 29 and a text field offset of 29.
        iconX -= 3; // nudge editor to the left
	    offset += iconX;
    }
    
    
    public void dispose() 
    {
        // The first call sets state to 1 and goes on to detach; a later call finds state 1 and
        // returns early.
        if (state == 0)
        {
            synchronized(this)
            {
                if (state==0)
                {
                    state = 1;
                }                    
            }
        }
        else if (state ==1)
        {
            return;
        }
        ((DefaultCellEditor)realEditor).getComponent().removeFocusListener(focusListener);
        // Clears the tree reference kept by DefaultTreeCellEditor.
        this.setTree(null);
    }

}
