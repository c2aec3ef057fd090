package qnext.external.services.jukebox.client.session;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.gui.ListPanel;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;

/**
 * The reading of a list into a panel: the children of the node of the key, each with its properties
 * (DataRequest2), handed to the panel in list order on the event thread. The lists the client keeps
 * (Now Playing, search results) come from the client's ItemFilter.
 */
public class CategoryView
{
	/**
	 * Also the id used by getDuid and getPlaylistDuid.
	 */
	private final Duid key;
	private final ListPanel panel;
	private ItemFilter playlist;
	/** a reading counts only while it is the last one started */
	private int generation;

	public CategoryView(Duid key, ListPanel panel)
	{
		this.key = key;
		this.panel = panel;
	}

	public Duid getKey()
	{
		return key;
	}

	/** The same as {@link #getKey()}. */
	public Duid getDuid()
	{
		return key;
	}

	/** The same as {@link #getKey()}. */
	public Duid getPlaylistDuid()
	{
		return key;
	}

	public ListPanel getPanel()
	{
		return panel;
	}

	public void setPlaylist(ItemFilter playlist)
	{
		this.playlist = playlist;
	}

	public ItemFilter getPlaylist()
	{
		return playlist;
	}

	/** Reads the list (again); does nothing without an ItemFilter. */
	public void load()
	{
		final int reading;
		synchronized (this)
		{
			// The generation is raised before the ItemFilter check, so a load without one still
			// drops any earlier reading in flight.
			reading = ++generation;
		}
		if (null == playlist)
		{
			return;
		}
		// Items the ItemFilter already holds go to the panel at once, with no fetch.
		List local = playlist.getLocalItems(key);
		if (null != local)
		{
			deliver(reading, local);
			return;
		}
		playlist.fetch(key, new NodeStore.Receiver()
		{
			public void onNode(TreeNode2 node)
			{
				readChildren(reading, node);
			}
		});
	}

	private void readChildren(final int reading, TreeNode2 node)
	{
		final List found = new ArrayList();
		// A node that is no child list, or came with an error, gives an empty list, so the panel
		// is still cleared and completed.
		if (!(node instanceof ChildList) || TreeNode2.DEFAULT_ERROR != node.getErrorCode())
		{
			deliver(reading, found);
			return;
		}
		keepTrackCount(key, node);
		ChildList.Entries entries = ((ChildList) node).getChildList();
		final int count = entries.getCount();
		final DataRequest2[] children = new DataRequest2[count];
		// Children still awaited; it is in an array so the receivers can count it down, and the
		// one that brings it to zero delivers.
		final int[] left = { count };
		// With no children no receiver runs, so the countdown would never reach zero and the panel
		// would never complete.
		if (0 == count)
		{
			deliver(reading, found);
			return;
		}
		for (int i = 0; i < count; i++)
		{
			final int index = i;
			final VersionedItem entry = entries.get(i);
			playlist.getNodeStore().fetch(entry.getDuid(), new NodeStore.Receiver()
			{
				public void onNode(TreeNode2 child)
				{
					// Each child goes into its own slot, so the list keeps the entries' order
					// whatever order the fetches answer in.
					children[index] = toItem(entry, child, index, count);
					keepTrackCount(entry.getDuid(), child);
					// Only under the root are the categories renamed as main lists.
					if (NodeIds.ROOT_DUID.equals(key))
					{
						children[index] = mainList(children[index]);
					}
					if (0 == --left[0])
					{
						List all = new ArrayList();
						for (int k = 0; k < count; k++)
						{
							all.add(children[k]);
						}
						deliver(reading, all);
					}
				}
			});
		}
	}

	/** Keeps the number of tracks of a list read (its own, and those of the categories under it, for Play). */
	private void keepTrackCount(Duid duid, TreeNode2 node)
	{
		if (node instanceof ChildList && TreeNode2.DEFAULT_ERROR == node.getErrorCode())
		{
			ChildList.Entries entries = ((ChildList) node).getChildList();
			int tracks = 0;
			for (int k = 0; k < entries.getCount(); k++)
			{
				// Only entries of the track type count; sub-categories add 0.
				tracks += TrackNode.TUID.equals(entries.get(k).getTuid()) ? 1 : 0;
			}
			playlist.getSession().setTrackCount(duid, tracks);
		}
	}

	/** A list item of the child: an item with the Error property for a child that came with an error. */
	public static DataRequest2 toItem(VersionedItem entry, TreeNode2 child, int index, int count)
	{
		if (null == child || TreeNode2.DEFAULT_ERROR != child.getErrorCode())
		{
			MediaProperties properties = new MediaProperties();
			// A child that never came (null) gets NodeStore.NODE_ERROR as its error.
			properties.setProperty("Error", String.valueOf(null == child ? NodeStore.NODE_ERROR : child.getErrorCode()));
			return new DataRequest2(properties, entry, index, count);
		}
		// A child without PropertyInterface gets null properties.
		MediaProperties properties = child instanceof PropertyInterface ? ((PropertyInterface) child).getProperty() : null;
		return new DataRequest2(properties, child, index, count);
	}

	/** A category under the root is a main list: its CategoryName (album, author, genre) is marked so. */
	private static DataRequest2 mainList(DataRequest2 item)
	{
		String name = item.getProperties().getString("CategoryName");
		// For example "album" becomes "ListAlbum"; any other name leaves the item as it is.
		String list = "album".equals(name) ? "ListAlbum" : "author".equals(name) ? "ListArtist" : "genre".equals(name) ? "ListGenre" : null;
		if (null == list)
		{
			return item;
		}
		// The properties are copied into a new set, so the item's own set is left unchanged.
		MediaProperties properties = new MediaProperties();
		properties.putAll(item.getProperties());
		properties.setProperty("CategoryName", list);
		return new DataRequest2(properties, item.getItem(), item.getIndex(), item.getCount());
	}

	/** Hands the items to the panel on the event thread, unless a later reading or a cancel came. */
	private void deliver(final int reading, final List found)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				synchronized (CategoryView.this)
				{
					// Checked on the event thread under the lock: once a later load or a cancel
					// has raised the generation, this reading is dropped.
					if (reading != generation)
					{
						return;
					}
				}
				panel.onClear();
				for (int i = 0; i < found.size(); i++)
				{
					panel.onData(found.get(i), i);
				}
				panel.onComplete();
			}
		});
	}

	/** Drops the reading under way; the items taken stay. */
	public synchronized void cancel(boolean synchronous)
	{
		// A delivery still pending then no longer matches the generation and is dropped; items
		// already handed over stay in the panel.
		generation++;
	}

	/** The view is replaced: its reading is dropped. */
	public void invalidate()
	{
		cancel(false);
	}

	/** Ends the view: the panel takes no more items. */
	public void close()
	{
		cancel(true);
		panel.stop();
	}
}
