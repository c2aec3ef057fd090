package qnext.external.services.jukebox.client.model;

import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.jukebox.engine.media.node.NodeIds;

/**
 * The server's music library as the client sees it: the root of its category tree.
 */
public class MediaLibrary
{
	private final NodeStore store;
	private Object context;

	public MediaLibrary(NodeStore store)
	{
		this.store = store;
	}

	/** The library's root node as the store holds it; null before it came. */
	public TreeNode2 getLibraryNode()
	{
		return store.duidToNode(NodeIds.ROOT_DUID);
	}

	/** Joins the library to a new session of the window. */
	public void attach(Object sessionContext)
	{
		context = sessionContext;
	}
}
