/*
 * Sends inserts and removals through the parent node's sorted view when that parent has a sort
 * direction, and through plain DefaultTreeModel behaviour otherwise. When sorted, a child is kept
 * both in the parent's raw child list and in its sorted vector. Events carry the sorted index,
 * because CategoryNode's getChildAt and getIndex report sorted positions while that vector exists.
 */
package qnext.external.services.jukebox.client.gui.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class CategoryTreeModel extends DefaultTreeModel 
{
   
    public CategoryTreeModel(TreeNode root)
    {
        super(root);
    }
    
    public CategoryTreeModel(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
    }
    

    /**
     * Sorted insert.
     */
    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) 
    {
    	CategoryNode child = (CategoryNode)newChild;
    	CategoryNode p = (CategoryNode)parent;
    	
    	if (null == p.getSortAscending())
    	{
    		// unsorted (child order as received)
	    	super.insertNodeInto(newChild, parent, index);
    		return;
    	}
    	
    	// Puts the child into the raw list at the requested index, which sets its parent;
    	// insertSorted then returns its position in the sorted vector. This requires
    	// setSortAscending to have been called with a non-null value.
    	parent.insert(newChild, index);
    	int offset = p.insertSorted(child);
    	
        int[] newIndexes = new int[1];
        newIndexes[0] = offset;
        nodesWereInserted(parent, newIndexes);
    }
    
    public void removeNodeFromParent(MutableTreeNode child) 
    {
        // The child's parent must be a CategoryNode.
        CategoryNode parent = (CategoryNode)child.getParent();

        if (null == parent.getSortAscending())
        {
    	    // unsorted (child order as received)
    	    super.removeNodeFromParent(child);
    	    return;
        }
        
        if (parent == null)
        {
	    throw new IllegalArgumentException("node does not have a parent.");
        }

        int[] childIndex = new int[1];
	Object[] removedArray = new Object[1];

	int offset = parent.removeSorted(child);
	
	// The raw index comes from getRawIndex, because getIndex would return the sorted position
	// here.
	parent.detachChild(parent.getRawIndex((TreeNode)child), child);

	childIndex[0] = offset;
	removedArray[0] = child;
	nodesWereRemoved(parent, childIndex, removedArray);
    }
}
