package qnext.external.services.common.data.node;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.send.event.SendEvent;

/**
 * The initialized nodes of a tree by their ids, and the parents of each node.
 */
public class DataTree {

	/**
	 * The parents of the nodes, as the lists of the initialized nodes name them.
	 */
	public final class ParentRelation {
		private final Map parents = new HashMap();

		public Collection getParents(Duid duid) throws DataTreeException {
			synchronized (DataTree.this) {
				Collection result = (Collection) parents.get(duid);
				if (null == result) {
					throw new DataTreeException("No parent of " + duid);
				}
				return result;
			}
		}

		private void add(Duid child, Duid parent) {
			Collection list = (Collection) parents.get(child);
			if (null == list) {
				parents.put(child, list = new LinkedHashSet());
			}
			list.add(parent);
		}
	}

	private final Map nodes = new HashMap();
	private final ParentRelation relation = new ParentRelation();
	private final CacheStore cache;

	public DataTree(CacheStore cache) {
		this.cache = cache;
	}

	public CacheStore getCache() {
		return cache;
	}

	public ParentRelation getDuidParentNodeRelation() {
		return relation;
	}

	public synchronized TreeNode2 duidToNode(Duid duid) {
		return (TreeNode2) nodes.get(duid);
	}

	/**
	 * Holds an initialized node; the children it lists get it as parent.
	 */
	public synchronized void nodeInitialized(TreeNode2 node) {
		nodes.put(node.getDuid(), node);
		if (node instanceof ChildList) {
			ChildList.Entries entries = ((ChildList) node).getChildList();
			for (int i = 0; i < entries.getCount(); i++) {
				relation.add(entries.getDuid(i), node.getDuid());
			}
		}
	}

	/**
	 * Tells the parents of an initialized node that it is there.
	 */
	public void fireNodeInitialized(TreeNode2 node) {
		Collection parents;
		synchronized (this) {
			parents = (Collection) relation.parents.get(node.getDuid());
			parents = null == parents ? new LinkedHashSet() : new LinkedHashSet(parents);
		}
		for (Iterator it = parents.iterator(); it.hasNext();) {
			TreeNode2 parent = duidToNode((Duid) it.next());
			if (null != parent) {
				parent.onSendEvent(new SendEvent(node));
			}
		}
	}

	/**
	 * Drops a node the tree can make again.
	 */
	public synchronized void forget(Duid duid) {
		nodes.remove(duid);
	}
}
