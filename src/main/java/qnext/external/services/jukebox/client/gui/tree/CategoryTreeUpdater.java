/*
 * Keeps one category node's children in step with the items that arrive for that node's
 * CategoryView request. onData ignores items that are not category items. While there is no
 * subscription, "ListArtist" sets expand-on-load and "Artist" marks the tree as loaded.
 * "SListPlaylist" points the playlist at that item and refreshes the view, and all other data goes
 * to the ListPanel base. The item hooks below build CategoryNodes and route them through the tree
 * model by raw child index. For PLAYLISTS nodes, the selection rows saved in onChildRemoved are
 * used after a removal to select a row again.
 */
package qnext.external.services.jukebox.client.gui.tree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.node.NodeFlags;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.ListPanel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.engine.media.node.NodeIds;

public class CategoryTreeUpdater extends ListPanel 
{
    private CategoryNode      node; 
    private DefaultTreeModel  model;
    private JTree             tree;
    private JukeboxView       context;
    private KJBClientGui      gui;
    private boolean ready;
    private int[] selectedRows;    

	/**
	 * Marks that removeLastChild has not run yet.
	 */
	private static final int NO_ROW = -32000;
    
    private int lastRemovedIndex = NO_ROW;

    public CategoryTreeUpdater(KJBClientGui gui, CategoryNode node, JTree tree, JukeboxView context)
    {        
        this.gui = gui;
        this.node = node; 
        this.tree = tree;
        this.model = (DefaultTreeModel)tree.getModel();
        this.context = context;
        // Read once when the updater is built; it decides whether the ListArtist and Artist names
        // are acted on.
        ready = gui.hasSubscription();
    }    
    
    
    @Override
    public void onData(Object data, int index)
    {
        DataRequest2 response = (DataRequest2)data;
        if (NodeIds.CATEGORY_TUID != response.getItem().getTuid() && 
        		NodeFlags.SPECIAL_CATEGORY_TUID != response.getItem().getTuid())
        {
            return;
        }
        MediaProperties properties = response.getProperties();
        String catName = null;
        if (null!=properties)
        {
            catName = properties.getProperty("CategoryName");
        }
        if (null != catName &&  !ready)
        {
            if (catName.equals("ListArtist"))
            {
                gui.getTreeController().setExpandOnLoad(true);
            }
            if (catName.equals("Artist"))
            {
                gui.getTreeController().setLoaded(true);
            }
        }
        if (null != catName && catName.equals("SListPlaylist"))
        {
            Duid playlistDuid = response.getItem().getDuid();
            gui.getPlaylist().setPlaylistDuid(playlistDuid);
            
            // Get the playlist length
            VersionedItem versionedItem = response.getItem();
            // The playlist length is read only when the item is a NodeIds; in that case the low
            // count is set and the view refreshed.
            if (versionedItem instanceof NodeIds)
            {
                int playlistLength = ((NodeIds)versionedItem).getChildList().getCount();
                
                gui.getTreeController().setLowCount(playlistLength);
                refreshView();
            }
        }
        else
        {
            super.onData(data, index);
        }

    }
    

    /**
     * Remembers the selected rows of a playlist node before passing the change on.
     */
    public synchronized void onChildRemoved(final int index) 
    {
        CategoryType category = node.getCategory();
        if (null != category &&  category.equals(CategoryType.PLAYLISTS))
        {
            // The rows are saved before the base class handles the removal, so removeItem can
            // still see what was selected.
            selectedRows = tree.getSelectionRows();
        }
                
        super.onChildRemoved(index);
    }


    protected void clearQueue()
    {
        // A depth-first enumeration returns the node itself last; it is skipped, and every
        // descendant is released so its pending request is cancelled synchronously before the
        // children are dropped and the model reloaded.
        Enumeration children = node.depthFirstEnumeration();
        while(true == children.hasMoreElements())
        {
            CategoryNode child = (CategoryNode)children.nextElement();
            if (node == child)
            {
                continue;
            }
            child.release();
        }
        
        node.removeAllChildren();
        model.reload(node);
    }
    
  
    /** A child item has been added. @param data The child item. @param index The index. */
    protected void appendItem(Object data, int index)
    {
    	DataRequest2 response = (DataRequest2)data;
        CategoryNode child = new CategoryNode(response, context);

        // playlist folders are placed first
        int offset = index;
        MediaProperties properties = response.getProperties();
        if (null != properties)
        {
            if ("SPlaylist".equals(properties.getProperty("CategoryName")))
            {
                // Items named "SPlaylist" always go in at index 0 of the requested order.
                offset = 0;
            }
        }
        model.insertNodeInto(child, node, offset); 
    }
    
    
    /** A child item has been removed. @param index The index. */
    protected void removeItem(int index)
    {
    	// A removal at index -lastRemovedIndex-1 is treated as already done; for example, after
    	// removeLastChild took index 4, index -5 is skipped.
    	if (NO_ROW != lastRemovedIndex  &&  index == (-lastRemovedIndex-1))
    	{
    		// we have already removed this node
    		return;
    	}
        
        CategoryType category = node.getCategory();
        boolean playlistNode = (null != category  &&  category.equals(CategoryType.PLAYLISTS));

        int countBefore = 0;
        // Counts the children before the removal, so the code can tell afterwards whether the last
        // child was the one selected.
        if (playlistNode)
        {
            // After removing tracks from the playlist we need to reselect the correct 
            // row for the user.
            countBefore = node.getChildCount();
        }
        
        // Out-of-range indices are logged as warnings and no node is removed, though the selection
        // step below still runs.
        if (index < 0  ||  node.getChildCount() <= index)
        {
            DebugLog.log("JB CategoryTreeUpdater: Invalid indexToRemove: " + index + "   count: " + node.getChildCount(),
                    DebugLog.Level.WARN, false);
        }
        else
        {
        	// The index refers to the raw order in which children arrived, while getChildAt
        	// follows the sorted order when sorting is on.
        	CategoryNode child = (CategoryNode)node.getChildAtRaw(index);
        	model.removeNodeFromParent(child);
        }
        
        if (playlistNode && null!=selectedRows && selectedRows.length > 0)
        {
            TreePath parentPath = new TreePath(node.getPath());
            
            // find the row of this node
            int firstRow = selectedRows[0];
            int row = firstRow;
            // Walks up from the first selected row until it reaches the row of this node.
            while (row >= 0)
            {
                TreePath path = tree.getPathForRow(row);
                
                if (null != path && path.equals(parentPath))
                {
                    break;
                }            
                row--;
            }

            // Example: the node is at row 3 with 4 children and row 7 was selected; 7 - 3 = 4
            // matches the count, so the last child was removed and row 6 is selected.
            if (countBefore == selectedRows[0] - row)
            {
                // the last child was selected. Select the row above
                tree.setSelectionRow(selectedRows[0]-1);
            }
            else
            {
                // select the entry that moved into the selected row
                tree.setSelectionRow(selectedRows[0]);
            }
        }
    }
    
    
    /**
     * Replace the child at the given index with a node for the new data.
     * 
     * @param data The new child.
     * @param index The index of the child item.
     */
    protected void insertItem(Object data, int index)
    {
        DataRequest2 response = (DataRequest2)data;
        // Replaces the child at a raw index: the old node is removed and a new node is inserted,
        // at offset 0 for "SPlaylist" items.
        CategoryNode oldChild = (CategoryNode)node.getChildAtRaw(index);
        
        model.removeNodeFromParent(oldChild);

        CategoryNode child = new CategoryNode(response, context);
        
        // playlist folders are placed first
        int offset = index;
        MediaProperties properties = response.getProperties();
        if (null != properties)
        {
            if ("SPlaylist".equals(properties.getProperty("CategoryName")))
            {
                offset = 0;
            }
        }
        
        model.insertNodeInto(child, node, offset); 
    }
    

    /**
     * Let the tree controller update the tree, unless the updater is stopped.
     */
    protected void refreshView() 
    {
        // Does nothing once the base class has set stopped; exceptions from the controller are
        // logged, not thrown.
        if (stopped)
        {
            return;
        }
        try
        {
            gui.getTreeController().updateTree(tree);
        }
        catch (Exception ex)
        {
            DebugLog.logException(ex); 
        }
     
    }
    
    public void removeLastChild()
    {
    	// The index is saved for the skip check in removeItem; getChildAt follows the sorted order
    	// when sorting is on, and the same index is also removed from the base class's items.
    	lastRemovedIndex = node.getChildCount()-1;
    	CategoryNode child = (CategoryNode) node.getChildAt(lastRemovedIndex);
        model.removeNodeFromParent(child);
        items.remove(lastRemovedIndex);              	    	
    }
}
