package qnext.external.services.jukebox.client.gui.tree;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import qnext.external.services.jukebox.core.category.CategoryType;

/**
 * Implements an editor for the CategoryTree.
 * <p>
 * The editor is only enabled for certain types of CategoryNodes.
 */
public class CategoryCellEditor extends DefaultCellEditor
{
    private JTree           tree;
    private boolean         sortMode;

    public CategoryCellEditor(JTextField textField, JTree categoryTree)
    {
        super(textField);
        this.tree = categoryTree;
    }
    
    
    public JTree getTree()
    {
        return tree;
    }
    
    public void setSortMode(boolean mode)
    {
        sortMode = mode;
    }
    
    /**
     * Return whether the cell is editable.
     * <p>
     * The implementation determines whether the {@link CategoryNode category} is editable
     * based on type or state.
     * </p>
     *
     * @see java.awt.CellEditor#isCellEditable(java.util.EventObject)
     * 
     * @return <ul>
     *           <li><b>true</b> if the cell is editable for the provided Event.</li>
     *           <li><b>false</b> the cell is not editable for the provided Event.</li>
     *          </ul>
     */
    public boolean isCellEditable(EventObject event)
    {
        // A mouse event checks the node under the pointer. Any other non-null event leaves path
        // null, so the cell counts as editable. A null event checks the current selection.
        TreePath path = null;
        if (null != event) 
        {
            if (event instanceof MouseEvent) 
            {
                MouseEvent mouseEvent = (MouseEvent) event;
                path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            }
        } 
        else 
        {
            path = tree.getSelectionPath();
        }

        if (null != path)
        {
            return isEditablePath(path);
        }
 
        // Reached when no node lies at the event point, nothing is selected, or the event is not a
        // mouse event.
        return true;
    }
    
    /** 
     * @param path The tree path to test.
     * @return
     * <ul>
     *  <li><b>true:</b> The node can be edited.</li> 
     *  <li><b>false:</b> The node can not be edited. </li>
     * </ul>
     */
    private boolean isEditablePath(TreePath path)
    {
        CategoryNode node = (CategoryNode)path.getLastPathComponent();
        // The root node has no category and is never editable.
        if (true == node.isRoot())
        {
            return false;
        }
        CategoryType category = node.getCategory();
        // USER_PLAYLIST nodes are always editable. SORTED_LIST nodes are editable only while sort
        // mode is on. All other types are not.
        boolean sorting = (true == sortMode  &&  CategoryType.SORTED_LIST == category);
        
        if (CategoryType.USER_PLAYLIST != category  &&  false == sorting)
        {
            return false;
        }
        return true;
    }
}
