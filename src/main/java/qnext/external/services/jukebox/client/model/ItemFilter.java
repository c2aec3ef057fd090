package qnext.external.services.jukebox.client.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.client.session.ClientSession;
import qnext.external.services.jukebox.engine.media.node.NodeIds;

/**
 * The client's lists: the server's category tree through the node store, and the lists the client keeps
 * itself - Now Playing (the queue) and the search results - with the selection of the list shown.
 */
public class ItemFilter
{
	/** The id of the Now Playing list, kept on the client. */
	public static final Duid QUEUE_DUID = new Duid(-2);
	/** The id of the search results list, kept on the client. */
	public static final Duid SEARCH_DUID = new Duid(-3);

	/** A list by its id. */
	public static class ListRef
	{
		private final Duid duid;

		public ListRef(Duid duid)
		{
			this.duid = duid;
		}

		public Duid getDuid()
		{
			return duid;
		}

		public Duid getPlaylistDuid()
		{
			return duid;
		}
	}

	private final NodeStore store;
	private final MediaLibrary library;
	private final ClientSession session = new ClientSession();
	/** Now Playing: DataRequest2 items */
	private final List queue = new ArrayList();
	/** search results: DataRequest2 items; null before any search */
	private List results;
	/** the playlists under the playlist list */
	private final List playlists = new ArrayList();
	private ListRef active = new ListRef(QUEUE_DUID);
	private int current = -1;
	private int pending;
	private int rows;
	private Runnable queueListener;

	public ItemFilter(NodeStore store)
	{
		this.store = store;
		this.library = new MediaLibrary(store);
	}

	public NodeStore getNodeStore()
	{
		return store;
	}

	/** The same as {@link #getNodeStore()}. */
	public NodeStore getNodeTree()
	{
		return store;
	}

	public MediaLibrary getLibrary()
	{
		return library;
	}

	public ClientSession getSession()
	{
		return session;
	}

	/** The root of the category tree. */
	public VersionedItem getRootItem()
	{
		return new VersionedItem(NodeIds.CATEGORY_TUID, NodeIds.ROOT_DUID, DataSettings.defaultVersion());
	}

	/** Reads the root again: the store asks the server when its copy is not current. */
	public void refresh()
	{
		fetch(NodeIds.ROOT_DUID, null);
	}

	/** Brings the store's copy of the root up to date before the tree reads it. */
	public void syncTree()
	{
		if (null == store.duidToNode(NodeIds.ROOT_DUID))
		{
			refresh();
		}
	}

	/** Fetches a node, counting it as pending until it comes. */
	public synchronized void fetch(Duid duid, final NodeStore.Receiver receiver)
	{
		pending++;
		store.fetch(duid, new NodeStore.Receiver()
		{
			public void onNode(TreeNode2 node)
			{
				synchronized (ItemFilter.this)
				{
					pending--;
				}
				if (null != receiver)
				{
					receiver.onNode(node);
				}
			}
		});
	}

	public synchronized int getPendingCount()
	{
		return pending;
	}

	public boolean isLoading()
	{
		return 0 < getPendingCount();
	}

	/** The number of categories under the root the store holds. */
	public int getItemCount()
	{
		TreeNode2 root = store.duidToNode(NodeIds.ROOT_DUID);
		return root instanceof ChildList ? ((ChildList) root).getChildList().getCount() : 0;
	}

	/** Reads the playlists of the playlist list. */
	public void setPlaylistDuid(Duid duid)
	{
		fetch(duid, new NodeStore.Receiver()
		{
			public void onNode(TreeNode2 node)
			{
				if (!(node instanceof ChildList))
				{
					return;
				}
				synchronized (ItemFilter.this)
				{
					playlists.clear();
				}
				ChildList.Entries entries = ((ChildList) node).getChildList();
				for (int i = 0; i < entries.getCount(); i++)
				{
					final VersionedItem item = entries.get(i);
					fetch(item.getDuid(), new NodeStore.Receiver()
					{
						public void onNode(TreeNode2 child)
						{
							if (child instanceof ChildList)
							{
								addPlaylist(new DataRequest2(((ChildList) child).getProperty(), item, 0, 0));
							}
						}
					});
				}
			}
		});
	}

	private synchronized void addPlaylist(DataRequest2 entry)
	{
		for (Iterator it = playlists.iterator(); it.hasNext();)
		{
			if (((DataRequest2) it.next()).getItem().getDuid().equals(entry.getItem().getDuid()))
			{
				it.remove();
			}
		}
		playlists.add(entry);
	}

	public synchronized int getPlaylistCount()
	{
		return playlists.size();
	}

	/**
	 * @param shared TRUE for the shared playlists, FALSE for the others, null for those that can take
	 *            tracks (not shared)
	 */
	public synchronized DataRequest2[] getPlaylists(Boolean shared)
	{
		boolean wantShared = Boolean.TRUE.equals(shared);
		List list = new ArrayList();
		for (Iterator it = playlists.iterator(); it.hasNext();)
		{
			DataRequest2 entry = (DataRequest2) it.next();
			if (wantShared == "SPlaylist".equals(entry.getProperties().getString("CategoryName")))
			{
				list.add(entry);
			}
		}
		return (DataRequest2[]) list.toArray(new DataRequest2[list.size()]);
	}

	public synchronized DataRequest2[] getAllPlaylists()
	{
		return (DataRequest2[]) playlists.toArray(new DataRequest2[playlists.size()]);
	}

	public ListRef getQueue()
	{
		return new ListRef(QUEUE_DUID);
	}

	public ListRef getActivePlaylist()
	{
		return active;
	}

	public void setActivePlaylist(Duid duid)
	{
		active = new ListRef(null == duid ? QUEUE_DUID : duid);
	}

	/** The Now Playing items (DataRequest2), a copy. */
	public synchronized List getItems()
	{
		return new ArrayList(queue);
	}

	/** Appends items to Now Playing. */
	public synchronized void enqueue(List items)
	{
		queue.addAll(items);
	}

	public synchronized void clearQueue()
	{
		queue.clear();
		current = -1;
	}

	/** Removes the Now Playing items of these ids. */
	public synchronized void dequeue(List duids)
	{
		for (int i = queue.size() - 1; i >= 0; i--)
		{
			if (duids.contains(((DataRequest2) queue.get(i)).getItem().getDuid()))
			{
				queue.remove(i);
				if (i < current || i == current && current == queue.size())
				{
					current--;
				}
			}
		}
	}

	public synchronized int getCurrentIndex()
	{
		return current;
	}

	public synchronized void setCurrentIndex(int index)
	{
		current = index;
	}

	/** The playing item; null when none. */
	public synchronized VersionedItem getCurrentItem()
	{
		return 0 <= current && current < queue.size() ? ((DataRequest2) queue.get(current)).getItem() : null;
	}

	/** A sort of the table showing Now Playing: the queue takes the order of its rows (QueueEntry); the current item stays current. */
	public synchronized void updateOrder(List rows)
	{
		Object playing = 0 <= current && current < queue.size() ? queue.get(current) : null;
		List sorted = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();)
		{
			Duid duid = ((QueueEntry) it.next()).getDuid2();
			for (Iterator q = queue.iterator(); q.hasNext();)
			{
				DataRequest2 entry = (DataRequest2) q.next();
				if (entry.getItem().getDuid().equals(duid))
				{
					sorted.add(entry);
					q.remove();
					break;
				}
			}
		}
		sorted.addAll(queue);
		queue.clear();
		queue.addAll(sorted);
		current = queue.indexOf(playing);
		queueChanged();
	}

	/** Runs when Now Playing changed by itself (a re-tagged track read again, a new order). */
	public void setQueueListener(Runnable listener)
	{
		queueListener = listener;
	}

	/** Swaps a re-tagged track's id in Now Playing, with the properties read under the new id. */
	public void replaceDuid(final Duid oldDuid, final Duid newDuid)
	{
		fetch(newDuid, node -> {
			synchronized (ItemFilter.this)
			{
				for (int i = 0; i < queue.size(); i++)
				{
					DataRequest2 entry = (DataRequest2) queue.get(i);
					if (entry.getItem().getDuid().equals(oldDuid))
					{
						VersionedItem item = entry.getItem();
						queue.set(i, CategoryView.toItem(new VersionedItem(item.getTuid(), newDuid, item.getVersion()), node,
								entry.getIndex(), entry.getCount()));
					}
				}
			}
			queueChanged();
		});
	}

	private void queueChanged()
	{
		if (null != queueListener)
		{
			queueListener.run();
		}
	}

	public synchronized boolean hasSearchResults()
	{
		return null != results;
	}

	/** Keeps the tracks found (DataRequest2); null clears the results. */
	public synchronized void setSearchResults(List found)
	{
		results = null == found ? null : new ArrayList(found);
	}

	public synchronized List getSearchResults()
	{
		return null == results ? new ArrayList() : new ArrayList(results);
	}

	/** The item list the client keeps for a list id: Now Playing, the results; null for a server list. */
	public List getLocalItems(Duid duid)
	{
		if (QUEUE_DUID.equals(duid))
		{
			return getItems();
		}
		return SEARCH_DUID.equals(duid) ? getSearchResults() : null;
	}

	/** The row count of the list shown. */
	public synchronized int getRowCount()
	{
		return rows;
	}

	public synchronized void setRowCount(int rows)
	{
		this.rows = rows;
	}

	/** The number of rows selected in the list shown. */
	public int getSelectionCount()
	{
		return session.getSelectionCount();
	}

}
