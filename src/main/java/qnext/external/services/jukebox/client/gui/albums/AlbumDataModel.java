package qnext.external.services.jukebox.client.gui.albums;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.gui.table.sortable.SortableTable;
import qnext.external.services.jukebox.client.gui.ContentView;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.dnd.PlaylistTransferHandler;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * The album view: the tracks of the open category grouped in album blocks (artist and album), shown
 * by an AlbumListPanel in the albums scroll pane under the details table's header, in place of the
 * details table. It keeps the selection, the focused and the hovered track, and the columns of both
 * views (bits of the column menu: 1 Track, 2 Artist, 4 Album, 8 Genre, 16 Length, 32 Year).
 */
public class AlbumDataModel implements ContentView, Disposable
{
	/**
	 * 63 is 1+2+4+8+16+32: all six columns.
	 */
	private static final int DETAIL_COLUMNS = 63;
	/**
	 * 5 is Track (1) and Album (4).
	 */
	private static final int ALBUM_COLUMNS = 5;

	private final KJBClientGui gui;
	private final InstanceScrollPane scrollPane;
	private final SortableTable table;
	private final AlbumListPanel listPanel;
	private final SelectionHandler selectionHandler;

	/** the tracks as the session lists them; changed on the session's thread */
	private final List rows = new ArrayList();

	/** the album blocks (lists of tracks) and the tracks in the order shown; changed on the EDT */
	private List albums = new ArrayList();
	private List albumIds = new ArrayList();
	private List shown = new ArrayList();
	/**
	 * Guarded by the lock on rows; true while a regroup waits on the EDT.
	 */
	private boolean refreshPending;

	private final Set selected = new HashSet();
	/**
	 * A track is never in both queued and excluded: queueRows and dequeueRows move it from one to
	 * the other.
	 */
	private final Set queued = new HashSet();
	private final Set excluded = new HashSet();
	private QueueEntry focused;
	private QueueEntry hover;
	private Duid playingDuid;

	private CategoryView session;
	private boolean albumsMode;
	private int detailColumns = DETAIL_COLUMNS;
	private int albumColumns = ALBUM_COLUMNS;
	/**
	 * 0 until dispose runs, then 1, so a second dispose returns at once.
	 */
	private int disposeState = 0;

	public AlbumDataModel(KJBClientGui gui, InstanceScrollPane scrollPane, SortableTable table)
	{
		this.gui = gui;
		this.scrollPane = scrollPane;
		this.table = table;
		listPanel = new AlbumListPanel(this, gui.getSkinApi(), gui.getView().getContext().getSkinFrame(),
				scrollPane, table, gui.getSelectionService());
		listPanel.initialize();
		listPanel.setTransferHandler(new PlaylistTransferHandler(gui));
		scrollPane.setViewportView(listPanel);
		// Hidden until setAlbumsMode(true).
		scrollPane.setVisible(false);
		// Removed again in dispose.
		MediaManager.getInstance().addListener(listPanel.getRepaintListener());
		selectionHandler = new SelectionHandler(this);
	}

	public KJBClientGui getClientGui()
	{
		return gui;
	}

	/** The album list; it takes the keys and clicks of the view. */
	public AlbumListPanel getTable()
	{
		return listPanel;
	}

	/** The header of the details table, shown above the albums. */
	public Component getHeaderView()
	{
		return table.getTableHeader();
	}

	public boolean isCoverLookupDisabled()
	{
		// Covers are looked up only when there is a selection service.
		return null == gui.getSelectionService();
	}

	// modes and columns

	public boolean isAlbumsMode()
	{
		return albumsMode;
	}

	public boolean isAlbumView()
	{
		return albumsMode;
	}

	public boolean isCategoryMode()
	{
		return albumsMode;
	}

	/**
	 * Shows the albums (or the details table) in the content area; the details table's header moves
	 * above the shown one and takes the columns of the mode.
	 */
	public void setAlbumsMode(boolean enable)
	{
		albumsMode = enable;
		// Null when the table is not in a scroll pane; then only the albums pane changes.
		JScrollPane tablePane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
		if (enable)
		{
			// A component has a single parent, so the header leaves the details pane here and
			// returns when the details are shown again.
			scrollPane.setColumnHeaderView(table.getTableHeader());
		}
		else if (null != tablePane)
		{
			tablePane.setColumnHeaderView(table.getTableHeader());
		}
		if (null != tablePane)
		{
			tablePane.setVisible(false == enable);
		}
		scrollPane.setVisible(enable);
		applyColumns();
		if (null != scrollPane.getParent())
		{
			scrollPane.getParent().revalidate();
			scrollPane.getParent().repaint();
		}
	}

	public int getDetailColumns()
	{
		return detailColumns;
	}

	public int getAlbumColumns()
	{
		return albumColumns;
	}

	public void setDetailsColumns(int flags)
	{
		detailColumns = flags;
		applyColumns();
	}

	public void setTrackColumns(int flags)
	{
		setDetailsColumns(flags);
	}

	public void setAlbumsColumns(int flags)
	{
		albumColumns = flags;
		applyColumns();
	}

	public void setAlbumColumns(int flags)
	{
		setAlbumsColumns(flags);
	}

	/** The columns of the album blocks: 4 the cover and album details, 1 the tracks. */
	public int getDisplayMask()
	{
		return albumColumns;
	}

	private void applyColumns()
	{
		if (null != gui.getDetailsView())
		{
			gui.getDetailsView().setVisibleColumns(albumsMode ? albumColumns : detailColumns);
		}
		listPanel.repaint();
	}

	// the session

	public CategoryView getSession()
	{
		return session;
	}

	public void startSession(Duid key)
	{
		// The old session is closed and its tracks dropped first, so tracks of two sessions never
		// mix.
		clear();
		session = new CategoryView(key, new TrackListAdapter(this));
		// The root session gets no playlist.
		if (false == NodeSettings.ROOT_DUID.equals(key))
		{
			session.setPlaylist(gui.getPlaylist());
		}
		gui.getMainView().showSession(session);
	}

	public void clearSession()
	{
		if (null != session)
		{
			session.close();
			session = null;
		}
	}

	public void clear()
	{
		clearSession();
		clearQueue();
	}

	// what the session delivers (TrackListAdapter)

	public void clearQueue()
	{
		synchronized (rows)
		{
			rows.clear();
		}
		contentChanged();
	}

	/** Removes the track at a position of the list. */
	public void removeItem(int row)
	{
		synchronized (rows)
		{
			if (0 <= row && row < rows.size())
			{
				rows.remove(row);
			}
		}
		contentChanged();
	}

	public void appendEntry(QueueEntry entry, int position)
	{
		synchronized (rows)
		{
			// A position outside 0 to size appends.
			rows.add(0 <= position && position <= rows.size() ? position : rows.size(), entry);
		}
		contentChanged();
	}

	/** Replaces the track at a position of the list. */
	public void insertEntry(QueueEntry entry, int position)
	{
		synchronized (rows)
		{
			// A position outside the list appends instead of replacing.
			if (0 <= position && position < rows.size())
			{
				rows.set(position, entry);
			}
			else
			{
				rows.add(entry);
			}
		}
		contentChanged();
	}

	/** Groups the tracks in album blocks again, on the EDT, once for changes close together. */
	private void contentChanged()
	{
		synchronized (rows)
		{
			// Changes made before the EDT runs share one regroup.
			if (refreshPending)
			{
				return;
			}
			refreshPending = true;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				List copy;
				synchronized (rows)
				{
					// The flag is cleared before the copy, so a change made after the copy queues
					// another regroup.
					refreshPending = false;
					// Grouping works on a copy, so the session's thread can keep changing rows
					// meanwhile.
					copy = new ArrayList(rows);
				}
				group(copy);
				listPanel.onContentChanged(null, copy);
			}
		});
	}

	private void group(List tracks)
	{
		// Blocks keep the order of each album's first track, and tracks keep their list order in a
		// block. For example, A1, B1, A2 is shown as A1, A2, B1.
		Map blocks = new LinkedHashMap();
		for (Iterator it = tracks.iterator(); it.hasNext();)
		{
			QueueEntry entry = (QueueEntry) it.next();
			String id = getAlbumId(entry);
			List block = (List) blocks.get(id);
			if (null == block)
			{
				blocks.put(id, block = new ArrayList());
			}
			block.add(entry);
		}
		albums = new ArrayList(blocks.values());
		albumIds = new ArrayList(blocks.keySet());
		List order = new ArrayList();
		for (Iterator it = albums.iterator(); it.hasNext();)
		{
			order.addAll((List) it.next());
		}
		shown = order;
		// Selection, focus and hover are dropped for tracks no longer shown.
		selected.retainAll(order);
		if (false == order.contains(focused))
		{
			focused = null;
		}
		if (false == order.contains(hover))
		{
			hover = null;
		}
	}

	// the album blocks

	public int getAlbumCount()
	{
		return albums.size();
	}

	public int getTrackCount(int album)
	{
		return getTracks(album).size();
	}

	public List getTracks(int album)
	{
		// An album index outside the list gives an empty list.
		return 0 <= album && album < albums.size() ? (List) albums.get(album) : new ArrayList();
	}

	/** The key of a track's album: its artist and album (also the key of the album's cover). */
	public String getAlbumId(QueueEntry entry)
	{
		// String concatenation turns a null artist or album into "null", so such tracks still
		// group together.
		return entry.getArtist() + "\n" + entry.getAlbum();
	}

	/** The album block a track is in. */
	public String getAlbumName(QueueEntry entry)
	{
		return getAlbumId(entry);
	}

	public int indexOfAlbum(String album)
	{
		return albumIds.indexOf(album);
	}

	// the tracks in the order shown

	public int getRowCount()
	{
		return shown.size();
	}

	public QueueEntry getEntry(int row)
	{
		return 0 <= row && row < shown.size() ? (QueueEntry) shown.get(row) : null;
	}

	public int indexOf(QueueEntry entry)
	{
		return shown.indexOf(entry);
	}

	public int getTrackCount()
	{
		return getRowCount();
	}

	// playing, focus, hover and selection

	public void setCurrentDuid(Duid duid)
	{
		playingDuid = duid;
		listPanel.repaint();
	}

	public Duid getPlayingTrackDuid()
	{
		return playingDuid;
	}

	public QueueEntry getFocusedItem()
	{
		return focused;
	}

	public QueueEntry getHoverItem()
	{
		return hover;
	}

	public void setHoverItem(QueueEntry entry)
	{
		if (entry != hover)
		{
			hover = entry;
			listPanel.repaint();
		}
	}

	/** A click on a track: it takes the focus. */
	public void selectItem(QueueEntry entry)
	{
		focused = entry;
		listPanel.requestFocusInWindow();
		listPanel.repaint();
	}

	public boolean isSelected(QueueEntry entry)
	{
		return selected.contains(entry);
	}

	/** Selects or unselects a track; a selected one becomes the focused one. */
	public void setSelected(QueueEntry entry, boolean value)
	{
		if (value)
		{
			selected.add(entry);
			focused = entry;
		}
		else
		{
			selected.remove(entry);
		}
		listPanel.repaint();
	}

	public void setAllSelected(boolean value)
	{
		selected.clear();
		if (value)
		{
			selected.addAll(shown);
		}
		listPanel.repaint();
	}

	/** Selects the tracks from one to the other, both included, in the order shown. */
	public void selectRange(QueueEntry from, QueueEntry to)
	{
		int first = indexOf(from);
		int last = indexOf(to);
		// If either end is not shown, nothing changes.
		if (-1 == first || -1 == last)
		{
			return;
		}
		// The range is added to the selection already made.
		for (int i = Math.min(first, last); i <= Math.max(first, last); i++)
		{
			selected.add(shown.get(i));
		}
		focused = to;
		listPanel.repaint();
	}

	/** Sets the selection of all tracks, the anchor becoming the focused one. */
	public void setSelectedWithAnchor(boolean value, QueueEntry anchor)
	{
		setAllSelected(value);
		focused = anchor;
	}

	/** The focused track, or the first selected one. */
	public QueueEntry getSelectedEntry()
	{
		if (null != focused)
		{
			// The focused track is returned even when it is not selected.
			return focused;
		}
		for (Iterator it = shown.iterator(); it.hasNext();)
		{
			QueueEntry entry = (QueueEntry) it.next();
			if (selected.contains(entry))
			{
				return entry;
			}
		}
		return null;
	}

	public int getSelectedCount()
	{
		return selected.size();
	}

	public int getSelectionCount()
	{
		return getSelectedCount();
	}

	/** Forgets the hovered track when a press starts a new selection. */
	public void resetSelectionState()
	{
		hover = null;
	}

	public void ensureVisible(QueueEntry entry)
	{
		focused = entry;
		listPanel.scrollToItem(entry);
		listPanel.repaint();
	}

	/** The items of the selected tracks, in the order shown. */
	public List getSelectedSongs()
	{
		List songs = new ArrayList();
		for (Iterator it = getSelectedRows().iterator(); it.hasNext();)
		{
			songs.add(((QueueEntry) it.next()).getTrackData());
		}
		return songs;
	}

	// ContentView: selection and queue marks carried between the views

	public List getSelectedRows()
	{
		List rows = new ArrayList();
		for (Iterator it = shown.iterator(); it.hasNext();)
		{
			Object entry = it.next();
			if (selected.contains(entry))
			{
				rows.add(entry);
			}
		}
		return rows;
	}

	public void selectRows(List rows)
	{
		// Only tracks shown are selected; the selection already made is kept.
		for (Iterator it = shown.iterator(); it.hasNext();)
		{
			Object entry = it.next();
			if (rows.contains(entry))
			{
				selected.add(entry);
			}
		}
		listPanel.repaint();
	}

	public List getCheckedRows()
	{
		return new ArrayList(queued);
	}

	public List getUncheckedRows()
	{
		return new ArrayList(excluded);
	}

	public void queueRows(List rows)
	{
		queued.addAll(rows);
		excluded.removeAll(rows);
	}

	public void dequeueRows(List rows)
	{
		excluded.addAll(rows);
		queued.removeAll(rows);
	}

	/** Scrolls to the track playing. */
	public void scrollToSelection()
	{
		Duid current = gui.getCurrentDuid();
		// With no current track there is nothing to scroll to.
		for (Iterator it = shown.iterator(); null != current && it.hasNext();)
		{
			QueueEntry entry = (QueueEntry) it.next();
			if (current.equals(entry.getDuid2()))
			{
				listPanel.scrollToItem(entry);
				return;
			}
		}
	}

	public void dispose()
	{
		if (0 != disposeState)
		{
			return;
		}
		disposeState = 1;
		// The session is closed before the panel's listeners are removed.
		clear();
		MediaManager.getInstance().removeListener(listPanel.getRepaintListener());
		listPanel.removeListeners();
		listPanel.setDropTarget(null);
		CollectionUtils.disposeAll(new Object[] { selectionHandler });
	}
}
