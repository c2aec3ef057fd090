package qnext.external.services.jukebox.media.cache;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.store.NodeStore;

/**
 * What the node set of a client is cached with: its cache and the factory of its node types, kept
 * for each node store.
 */
public class NodeSetCacheFactory
{
	private static final Map factories = new Hashtable();

	private Cache cache;
	private NodeStore.NodeFactory nodeFactory;

	public void setCache(Cache cache)
	{
		this.cache = cache;
	}

	public void setNodeFactory(NodeStore.NodeFactory nodeFactory)
	{
		this.nodeFactory = nodeFactory;
	}

	/**
	 * Keeps the factory for the store, and gives the store its node types.
	 */
	public static void putNodeSetCacheFactory(NodeStore store, NodeSetCacheFactory factory)
	{
		factories.put(store, factory);
		if (null != factory.nodeFactory)
		{
			store.setNodeFactory(factory.nodeFactory);
		}
	}

	public static void removeNodeSetCacheFactory(NodeStore store)
	{
		factories.remove(store);
	}
}
