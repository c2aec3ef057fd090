package qnext.external.services.jukebox.client.loader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.MetadataListener;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.lib.async.event.result.ResultEvent;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * Loads the properties of one track from the client's node store and tells the listeners: the result's
 * value is the track's MediaProperties, or null when the server cannot give the track.
 */
public class TrackLoader
{
	private final Duid duid;
	private final List listeners = new ArrayList();
	private NodeStore store;
	private ServiceRegistry context;
	private volatile boolean loaded;

	public TrackLoader(Duid duid)
	{
		this.duid = duid;
	}

	public synchronized void addListener(MetadataListener listener)
	{
		listeners.add(listener);
	}

	/** The store the track is fetched from. */
	public void setConnection(NodeStore store)
	{
		this.store = store;
	}

	/** Where the store is found when no connection is set. */
	public void setDataContext(ServiceRegistry context)
	{
		this.context = context;
	}

	/**
	 * Fetches the track; the listeners are told once, on the store's thread. Without a store they are
	 * told at once that nothing was found.
	 */
	public void load()
	{
		NodeStore nodes = store;
		if (null == nodes && null != context)
		{
			nodes = (NodeStore) context.lookup(NodeStore.class);
		}
		// Set before the null check and the fetch, so both the immediate null result and the
		// fetch's result get past report's check.
		loaded = true;
		if (null == nodes)
		{
			report(null);
			return;
		}
		nodes.fetch(duid, new NodeStore.Receiver()
		{
			public void onNode(TreeNode2 node)
			{
				// A node counts only when its error code is the default one and it carries
				// properties; anything else reports null.
				boolean found = TreeNode2.DEFAULT_ERROR == node.getErrorCode() && node instanceof PropertyInterface;
				report(found ? ((PropertyInterface) node).getProperty() : null);
			}
		});
	}

	/** Stops telling the listeners. */
	public synchronized void unload()
	{
		loaded = false;
		listeners.clear();
	}

	private void report(MediaProperties properties)
	{
		List told;
		synchronized (this)
		{
			// After unload, a late result is dropped.
			if (false == loaded)
			{
				return;
			}
			// Listeners are called on a copy, outside the lock, so one that adds a listener or
			// unloads while being told cannot upset this loop.
			told = new ArrayList(listeners);
		}
		ResultEvent result = new ResultEvent(properties);
		for (Iterator it = told.iterator(); it.hasNext();)
		{
			((MetadataListener) it.next()).onMetadataLoaded(result);
		}
	}
}
