package qnext.external.services.jukebox.client.gui.tree;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.node.NodeFlags;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.client.gui.DefaultTextProvider;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.RequestQueue;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.services.api.SkinAPI;

/** A node corresponding to a category in the JTree. */
public class CategoryNode extends DefaultMutableTreeNode 
{
    /**
     * Children keep the order they were received in. When sortAscending is set, sortedChildren
     * supplies the order seen through getChildAt, getIndex and children(); the Raw methods still
     * reach received order.
     */
    private VersionedItem    item;
    private CategoryView     request;
    private String           label;
    private boolean          nameMissing;
    private boolean          leaf;
    private CategoryType     category;
    private CategoryType     kind;
    private ImageIcon        icon;
    /**
     * Null means unsorted. TRUE or FALSE picks the sort direction.
     */
    private Boolean	     	 sortAscending;
    
    private final NodeComparator nodeComparator = new NodeComparator();
    private Vector sortedChildren;

   /** Constructor. @param item The versioned item. */
    public CategoryNode(VersionedItem item)
    {
        this.item = item;
    }
    
    /** Constructor.
      * @param response The node response. 
      * @param view The current SkinView
      */
    public CategoryNode(DataRequest2 response, JukeboxView view)
    {
        load(response, view);
    }
    
    /** Load the node response.
      * @param response The node response. 
      * @param view The current SkinView
      */
    public void load(DataRequest2 response, JukeboxView view)
    {
        // leaf is only ever set to true here, so reloading never turns a leaf back into a folder.
        item = new VersionedItem(response.getItem());
        
        // these categories are shown as leaves in the tree
        category = CategoryType.categoryOf(response);
        kind = CategoryType.kindOf(response);
        
        if (CategoryType.RECENT == category  ||
                CategoryType.USER_PLAYLIST == category  ||
                CategoryType.SHARED_PLAYLIST == category  ||
                CategoryType.SORTED_LIST == category  ||
                CategoryType.TRACK == category  ||
                CategoryType.STREAM == category  ||
                CategoryType.SHARED == category  ||
                CategoryType.FAVOURITES == category )
        {
            leaf = true;
        }
        
        icon = CategoryType.iconOf(response, view);
        
        // make sure label is set so it is available for sorting
        int stringIndex = -1;
        if (category == CategoryType.LIBRARY)
        {
            stringIndex = LocaleStrings.LIBRARY_LABEL;
        }
        else if (category == CategoryType.ARTISTS)
        {
            stringIndex = LocaleStrings.ARTISTS_LABEL;
        }
        else if (category == CategoryType.ALBUMS)
        {
            stringIndex = LocaleStrings.ALBUMS_LABEL;
        }
        else if (category == CategoryType.GENRES)
        {
            stringIndex = LocaleStrings.GENRES_LABEL;
        }
        else if (category == CategoryType.RECENT)
        {
            stringIndex = LocaleStrings.RECENT_LABEL;
        }
        else if (category == CategoryType.PLAYLISTS)
        {
            stringIndex = LocaleStrings.PLAYLISTS_LABEL;
        }
        else if (category == CategoryType.SHARED)
        {
            stringIndex = LocaleStrings.SHARED_LABEL;
        }
        else if (category == CategoryType.FAVOURITES)
        {
            stringIndex = LocaleStrings.FAVOURITES_LABEL;
        }
        
        // The special category label overrides any label chosen by type.
        if (NodeFlags.SPECIAL_CATEGORY_TUID.equals(item.getTuid()))
            stringIndex = LocaleStrings.SPECIAL_CATEGORY_LABEL;
        
        SkinAPI api = view.getSkinApi();
        
        if (-1!= stringIndex) 
        {
            label = LocaleStrings.getString(api, stringIndex);
        } 
        else 
        {
            // Untyped nodes use the Name property. A missing or empty name gets default text and
            // marks the name as missing.
            label = response.getProperties().getProperty("Name");
            if (null == label  ||  0 == label.length()) 
            {
                label = DefaultTextProvider.getDefaultText(api, label);
                nameMissing = true;
            }
        }
    }
    
    /** @return Whether the label is a default text because the node had no name. */
    public boolean isNameMissing()
    {
        return nameMissing;
    }    
    
    /** @return The versioned item for this node. */
    public VersionedItem getItem()
    {
        return item;
    }

    /** @return Whether this node is a leaf node. */
    public boolean isLeaf()
    {
        return leaf;
    }
    
    
    public boolean isRoot()
    {
        return null == category;  // hack -- category not set in root node
    }
    

    /** @return The category value. */
    public CategoryType getCategory()
    {
        return category;
    }

    /** @return The kind value. */
    public CategoryType getKind()
    {
        return kind;
    }

    /** @return The corresponding folder icon. */
    public ImageIcon getIcon()
    {
        return icon;
    }
    
    /**
     * Return the String to pass to cell renderers and editors.
     * 
     * <p>Note: The label is also used for sorting.</p>
     */
    public String toString()
    {
        return label;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }

    /** Start a request for this category.
      * @param parent  The queue that runs the request.
      * @param gui     GUI Controller
      * @param tree    The tree.
      * @param context The current SkinView
      */
    public void startRequest(RequestQueue parent, KJBClientGui gui, JTree tree, JukeboxView context)
    {
        // Only one request per node. Further calls are ignored until cancelRequest clears the
        // field.
        if (null != request)
        {
            return;
        }
        
        CategoryTreeUpdater updater = new CategoryTreeUpdater(gui, this, tree, context);
        request = new CategoryView(item.getDuid(), updater);
        
        parent.enqueue(request);
    }

    /** Cancel any pending request. */
    public void cancelRequest(boolean synchronous)
    {
        if (null == request)
        {
            return;
        }
        // The field is cleared before cancelling, so startRequest can enqueue a new request
        // afterwards.
        CategoryView pending = request;
        request = null;
        pending.cancel(synchronous);
    }

    public void release()
    {
        cancelRequest(true);
    }

    public TreeNode findChild(Duid duid)
    {
        // Searches in displayed order and considers only CategoryNode children. Returns null when
        // no DUID matches.
        Enumeration children = children();
        while(children.hasMoreElements())
        {
            TreeNode child = (TreeNode)children.nextElement();
            if (child instanceof CategoryNode)
            {
                if (duid.equals (((CategoryNode) child).getItem().getDuid()))
                {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Null returns to received order and drops the sorted copy. Otherwise the sorted copy is
     * rebuilt from the current children. The comparator is per node, so the direction applies to
     * this node only.
     */
    public void setSortAscending(Boolean b) 
    {
    	sortAscending = b;
    	
    	if (null == b)
    	{
    		sortedChildren = null;	
    		return;
    	}
    
    	sortedChildren = new Vector();
    	nodeComparator.ascending = b.booleanValue();
    	if (null != children)
    	{
    		sortedChildren.addAll(children);
    		Collections.sort(sortedChildren, nodeComparator);
    	}
    }

	public Vector getSortedChildren() 
	{
		return sortedChildren;
	}

	public Boolean getSortAscending() 
	{
		return sortAscending;
	}
	
	public Comparator getComparator()
	{
            return nodeComparator;
	}
	
	/**
	 * Requires sorting to be on. Inserts before the first node that compares greater than child,
	 * so equal labels go after existing ones. The comparator already reverses for descending, so
	 * both branches agree. Only the sorted copy is updated; callers insert into the raw children
	 * as well.
	 */
	public int insertSorted(MutableTreeNode child)
	{
            Iterator it = sortedChildren.iterator();
            int indexToInsert = 0;
            while(it.hasNext())
            {
                CategoryNode node = (CategoryNode)it.next();
                boolean addBefore;

                int compare = nodeComparator.compare(node, child);

                if (sortAscending.booleanValue() == true)
                {
                        addBefore = (0 < compare) ? true : false;
                }
                else
                {
                        addBefore = (0 < compare) ? true : false;
                }

                if (addBefore)
                {
                        break;
                }
                indexToInsert++;
            }            
            sortedChildren.insertElementAt(child, indexToInsert);
            return indexToInsert;
	}

	/**
	 * The child must be in the sorted copy; otherwise indexOf gives -1 and remove throws.
	 */
	public int removeSorted(MutableTreeNode child)
	{
		int index = sortedChildren.indexOf(child);
		sortedChildren.remove(index);
		return index;
	}
	
	/**
	 * Removes by raw index from the received-order children only. The sorted copy is updated
	 * separately through removeSorted.
	 */
	public void detachChild(int index, MutableTreeNode child2)
	{
		children.removeElementAt(index);
		child2.setParent(null);
	}

	
	/**
	 * Always received order, whether or not sorting is on.
	 */
	public TreeNode getChildAtRaw(int index)
	{
		return super.getChildAt(index);
	}

	public TreeNode getChildAt(int index)
	{
		// Same exception DefaultMutableTreeNode throws when there are no children.
		if (children == null) {
		    throw new ArrayIndexOutOfBoundsException("node has no children");
	    	}

	    	if (null != sortedChildren)
	    	{
	    		return (TreeNode)sortedChildren.elementAt(index);
	    	}
	    	
	    	return super.getChildAt(index);
	}
	
	public int getIndex(TreeNode aChild)
	{
	    if (aChild == null) {
		    throw new IllegalArgumentException("argument is null");
	    }

	    if (null != sortedChildren)
	    {
	    	// Non-children must give -1, as the TreeNode contract requires, rather than relying on
	    	// indexOf.
	    	if (!isNodeChild(aChild)) {
			    return -1;
		    }
	    	return sortedChildren.indexOf(aChild);
	    }

	    return super.getIndex(aChild);
	}

	public int getRawIndex(TreeNode aChild)
	{
		return super.getIndex(aChild);
	}

	public Enumeration children()
	{
		if (null != sortedChildren)
			return sortedChildren.elements();
		
		return super.children();
	}

    /** Node comparator. Sorts by name. */
    private static class NodeComparator implements Comparator 
	{
        /**
         * When false, compare negates the label order.
         */
        public boolean ascending;

        /** A null label sorts before any other label; two null labels are equal.
          * @param label1 The label to compare.
          * @param label2 The label to compare.
          * @return <ul>
          *         <li>A value less than 0 if label1 is less than label2</li>
          *         <li>0 if the strings are the same</li>
          *         <li>A value greater than 0 if label1 is greater than label2.</li>
          *         </ul>
          */
        private int compareLabels(String label1, String label2)
        {
            if (null!= label1  &&  null!= label2) 
            {
                // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
                return label1.compareTo(label2);
            } 
            else if (label1 == label2) 
            {
                return 0;
            } 
            else if (null == label1) 
            {
                return -1; 
            } 
            else 
            {
                return 1; 
            }
        }

        // javadoc from super
        public int compare(Object o1, Object o2) 
        {
            int result = compareLabels(((CategoryNode)o1).toString(), ((CategoryNode)o2).toString());
            // For example, labels "A" and "B" give a negative result ascending and a positive one
            // descending.
            return ascending?result:(-1*result);
        }
    }
    
   
}
