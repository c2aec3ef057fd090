package qnext.external.services.jukebox.client.gui.skin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.gui.table.ParameterTablePanel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.ContentView;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.properties.KJBPropertiesDialog;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.tree.CategoryNode;
import qnext.external.services.jukebox.client.gui.tree.CategoryTree;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.core.data.command.PlaylistCommand;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.playback.Playlist;

/**
 * The command hub of the jukebox window: every user action of the skin, the tree, the tables, the
 * menus and drag and drop ends here and drives the client lists (ItemFilter), the views and the player.
 */
public class CategoryNavigator implements CellEditorListener
{
	/**
	 * Null until start gets a store, and again after dispose. While it is null most commands
	 * return without effect.
	 */
	private final KJBClientGui gui;
	private ItemFilter lists;
	private KJBPropertiesDialog propertiesDialog;
	private boolean shuffling;
	private Playlist.RepeatMode repeat = Playlist.RepeatMode.REPEAT_OFF;

	public CategoryNavigator(KJBClientGui gui)
	{
		this.gui = gui;
	}

	/**
	 * Joins the window to the client's data once its views are made: the client lists over the node
	 * store, Now Playing in the play-now table, and the category tree from the root.
	 */
	public void start(NodeStore store)
	{
		if (null == store)
		{
			return;
		}
		lists = new ItemFilter(store);
		// The queue listener may be called off the event thread, and queueChanged touches Swing,
		// so the call is posted.
		lists.setQueueListener(() -> SwingUtilities.invokeLater(this::queueChanged));
		gui.getMainView().setPlaylist(lists);
		gui.setPlaylist(lists);
		gui.getNowPlayingView().startSession(ItemFilter.QUEUE_DUID);
		gui.getTreeController().selectCategoryLater(CategoryType.LIBRARY, true);
	}

	private CategoryTree tree()
	{
		return gui.getTreeController();
	}

	// ---- search

	/**
	 * Searches the library for tracks whose title, artist, album or genre holds the text (any case);
	 * the tracks found become the Search Results list, which is then shown; none shows "not found".
	 */
	public void search(final String text)
	{
		if (null == lists || null == text)
		{
			return;
		}
		// Trimmed and lower-cased to match matches(), which lower-cases the values. Blank text
		// becomes "", which every present value contains, so it finds every readable track that
		// has one of the four properties.
		final String wanted = text.trim().toLowerCase();
		final List found = new ArrayList();
		final List seen = new ArrayList();
		// pending counts fetches issued but not yet answered. It is an array so the receivers can
		// change it, and it is locked because the answers may come on the store's thread. Each
		// child walk raises it before its parent's answer lowers it, so it reaches 0 only after
		// the last answer and showResults runs once.
		final int[] pending = { 0 };
		walk(NodeIds.ROOT_DUID, wanted, found, seen, pending);
	}

	private void walk(final Duid duid, final String wanted, final List found, final List seen, final int[] pending)
	{
		synchronized (pending)
		{
			pending[0]++;
		}
		lists.getNodeStore().fetch(duid, new NodeStore.Receiver()
		{
			public void onNode(TreeNode2 node)
			{
				// Nodes carrying an error code are skipped but still count down below.
				if (node instanceof TrackNode && TreeNode2.DEFAULT_ERROR == node.getErrorCode())
				{
					if (matches(((PropertyInterface) node).getProperty(), wanted))
					{
						// The position is found.size() at the moment of adding, so results follow
						// answer order, not tree order.
						found.add(new DataRequest2(((PropertyInterface) node).getProperty(), node, found.size(), 0));
					}
				}
				else if (node instanceof ChildList && TreeNode2.DEFAULT_ERROR == node.getErrorCode())
				{
					ChildList.Entries entries = ((ChildList) node).getChildList();
					for (int i = 0; i < entries.getCount(); i++)
					{
						Duid child = entries.getDuid(i);
						// seen keeps a node shared by several parents from being fetched and
						// counted twice, and stops at cycles. Only category and track entries are
						// followed.
						if (!seen.contains(child) && (NodeIds.CATEGORY_TUID.equals(entries.get(i).getTuid())
								|| TrackNode.TUID.equals(entries.get(i).getTuid())))
						{
							seen.add(child);
							walk(child, wanted, found, seen, pending);
						}
					}
				}
				boolean done;
				synchronized (pending)
				{
					done = 0 == --pending[0];
				}
				if (done)
				{
					showResults(found);
				}
			}
		});
	}

	private static boolean matches(java.util.Properties properties, String wanted)
	{
		String[] keys = { "Title", "Artist", "Album", "Genre" };
		for (int i = 0; i < keys.length; i++)
		{
			String value = properties.getProperty(keys[i]);
			if (null != value && value.toLowerCase().contains(wanted))
			{
				return true;
			}
		}
		return false;
	}

	private void showResults(final List found)
	{
		lists.setSearchResults(found);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				gui.getDefaultContentView().startSession(ItemFilter.SEARCH_DUID);
				gui.setTableLocked(found.isEmpty());
			}
		});
	}

	public void clearSearchResults()
	{
		if (null != lists)
		{
			lists.setSearchResults(null);
			gui.setTableLocked(false);
			gui.getDefaultContentView().clear();
		}
	}

	/** The skin's search: the text of the search field. */
	public void globalSearch()
	{
		if (null != gui.getView().getSearchField())
		{
			search(gui.getView().getSearchField().getText());
		}
	}

	// ---- navigation

	/** Shows a category: its node in the tree, Now Playing or the search results. */
	public void showCategory(CategoryType category)
	{
		// Now Playing and Queue both show Now Playing. Search Results asked for before start falls
		// through to the tree.
		if (CategoryType.NOW_PLAYING == category || CategoryType.QUEUE == category)
		{
			showPlayingNow();
		}
		else if (CategoryType.SEARCH_RESULTS == category && null != lists)
		{
			gui.getDefaultContentView().startSession(ItemFilter.SEARCH_DUID);
		}
		else
		{
			tree().selectCategory(category);
		}
	}

	/** Shows the main list of the category of the selected track (Artists, Albums, Genres). */
	public void browseBy(CategoryType category)
	{
		showCategory(category);
		tree().expandBrowseCategory();
	}

	/** Shows the category with the name under a main list (an artist, album or genre). */
	public void navigateTo(CategoryType category, String value)
	{
		// Any category but ARTIST and ALBUM uses the Genres label. The path is the localized main
		// list label, then the value.
		String list = CategoryType.ARTIST == category ? getArtistsLabel()
				: CategoryType.ALBUM == category ? getAlbumsLabel() : getGenresLabel();
		List path = new ArrayList();
		path.add(list);
		path.add(value);
		tree().setCategoriesToLocate(path);
		tree().locateCategory();
	}

	public String getArtistsLabel()
	{
		return LocaleStrings.getString(gui.getSkinApi(), LocaleStrings.ARTISTS_LABEL);
	}

	public String getAlbumsLabel()
	{
		return LocaleStrings.getString(gui.getSkinApi(), LocaleStrings.ALBUMS_LABEL);
	}

	public String getGenresLabel()
	{
		return LocaleStrings.getString(gui.getSkinApi(), LocaleStrings.GENRES_LABEL);
	}

	public void setAlbumsMode(boolean albums)
	{
		gui.setAlbumsMode(albums);
	}

	/** The tree shows a category anew: the content view is cleared. */
	public void resetCategory(CategoryType category)
	{
		gui.getDefaultContentView().clear();
	}

	/** Reads a node of the tree again. */
	public void requestNode(Duid duid)
	{
		if (null != lists)
		{
			lists.fetch(duid, null);
			gui.getMainView().refresh();
		}
	}

	/** Double click on a tree node: its tracks go to Now Playing and play. */
	public void openSelection()
	{
		playSong();
	}

	/** Enter on a tree node: the same as a double click. */
	public void activateSelection()
	{
		openSelection();
	}

	// ---- Now Playing and playback

	public void showPlayingNow()
	{
		gui.getDefaultContentView().startSession(ItemFilter.QUEUE_DUID);
	}

	public void playingNow()
	{
		showPlayingNow();
	}

	/** The tracks of the tree selection replace Now Playing and the first plays. */
	public void playSong()
	{
		List duids = tree().getSelectedDuids();
		if (null != lists && null != duids && !duids.isEmpty())
		{
			lists.clearQueue();
			queueDuids(duids, true);
		}
	}

	/** The selected rows replace Now Playing and the first plays; in Now Playing itself the first selected plays. */
	public void playSelected()
	{
		List items = selectedItems();
		CategoryView shown = gui.getCurrentView().getSession();
		// Within Now Playing the first selected track is looked up by id and made current without
		// rebuilding the queue. If it is not found, the queue is replaced as below.
		if (null != lists && !items.isEmpty() && null != shown && ItemFilter.QUEUE_DUID.equals(shown.getKey()))
		{
			List queued = lists.getItems();
			for (int i = 0; i < queued.size(); i++)
			{
				if (((DataRequest2) queued.get(i)).getItem().getDuid().equals(((VersionedItem) items.get(0)).getDuid()))
				{
					setCurrent(i, true);
					return;
				}
			}
		}
		if (null != lists && !items.isEmpty())
		{
			lists.clearQueue();
			queue(items, true);
		}
	}

	public void playSelection()
	{
		playSelected();
	}

	public void play()
	{
		if (gui.getCurrentView().getSelectionCount() > 0)
		{
			playSelected();
		}
		else
		{
			playSong();
		}
	}

	public void enqueueSelected()
	{
		queueSongs(selectedItems());
	}

	public void enqueueSelection()
	{
		enqueueSelected();
	}

	/** Plays or pauses the current track when it is the one selected (or none is); else plays the selection. */
	public void togglePlayback()
	{
		List items = selectedItems();
		VersionedItem current = null == lists ? null : lists.getCurrentItem();
		// Pause or play applies only when there is a current item and either no selection or a
		// first selected track that is the current one. Anything else replaces the queue with the
		// selection.
		if (null == current || (!items.isEmpty() && !current.getDuid().equals(((VersionedItem) items.get(0)).getDuid())))
		{
			playSelected();
			return;
		}
		if (PlayMode.PLAYING == gui.getClient().getState())
		{
			gui.getClient().pause();
		}
		else
		{
			gui.getClient().play();
		}
	}

	/** Makes the item of Now Playing the current one. */
	public void selectItem(Duid duid, String title, boolean play, boolean show)
	{
		if (null == lists)
		{
			return;
		}
		List items = lists.getItems();
		// Every matching entry calls setCurrent, so an id queued twice ends on its last copy and
		// streams each time when play is set. A null id skips the loop, though show still applies.
		for (int i = 0; null != duid && i < items.size(); i++)
		{
			if (((DataRequest2) items.get(i)).getItem().getDuid().equals(duid))
			{
				setCurrent(i, play);
			}
		}
		if (show)
		{
			showPlayingNow();
		}
	}

	private void setCurrent(int index, boolean play)
	{
		// The item is read back after the index is set. A null item clears the window's current
		// item and nothing streams.
		lists.setCurrentIndex(index);
		VersionedItem item = lists.getCurrentItem();
		gui.setCurrentItem(null == item ? null : item.getDuid());
		gui.refreshNavigation();
		if (play && null != item)
		{
			gui.getClient().stream(item.getDuid(), lists.getNodeStore());
		}
	}

	public int getCurrentIndex()
	{
		return null == lists ? -1 : lists.getCurrentIndex();
	}

	public boolean isShuffling()
	{
		return shuffling;
	}

	public void enableShuffle()
	{
		shuffling = true;
		gui.refreshNavigation();
	}

	public void disableShuffle()
	{
		shuffling = false;
		gui.refreshNavigation();
	}

	public void setRepeatOff()
	{
		repeat = Playlist.RepeatMode.REPEAT_OFF;
	}

	public void setRepeatAll()
	{
		repeat = Playlist.RepeatMode.REPEAT_ALL;
	}

	public void setRepeatOne()
	{
		repeat = Playlist.RepeatMode.REPEAT_ONE;
	}

	public Playlist.RepeatMode getRepeatMode()
	{
		return repeat;
	}

	/** The player's Play while no stream plays (at the start, after Now Playing ended): the selection plays. */
	public void showPlay()
	{
		play();
		gui.refreshNavigation();
	}

	public void showPause()
	{
		gui.refreshNavigation();
	}

	public void showStop()
	{
		gui.refreshNavigation();
	}

	/** The player moved on: the next item (per shuffle and repeat) becomes current. */
	public void showNext()
	{
		step(1);
	}

	public void showPrevious()
	{
		step(-1);
	}

	private void step(int direction)
	{
		if (null == lists || lists.getItems().isEmpty())
		{
			return;
		}
		int size = lists.getItems().size();
		int index = lists.getCurrentIndex();
		if (Playlist.RepeatMode.REPEAT_ONE != repeat)
		{
			// Example with five items at index 4 stepping forward: with repeat off the index
			// becomes 5, out of range, so nothing changes; with repeat all it wraps to (5+5)%5 =
			// 0; stepping back from 0 wraps to 4. Repeat one keeps the index and streams it again.
			// Shuffle picks any index, the current one included.
			index = shuffling ? (int) (Math.random() * size) : index + direction;
		}
		if (index < 0 || index >= size)
		{
			if (Playlist.RepeatMode.REPEAT_ALL != repeat)
			{
				return;
			}
			index = (index + size) % size;
		}
		setCurrent(index, true);
	}

	// ---- Now Playing edits and drag and drop

	/** Appends the tracks of categories (ids) to Now Playing. */
	public void queueDuids(List duids)
	{
		queueDuids(duids, false);
	}

	private void queueDuids(List duids, final boolean play)
	{
		tracksOf(duids, tracks -> queue(tracks, play));
	}

	/** Appends tracks (VersionedItem) to Now Playing. */
	public void queueSongs(List songs)
	{
		if (null != lists && null != songs && !songs.isEmpty())
		{
			queue(songs, false);
		}
	}

	/** Reads the tracks' properties, appends them to Now Playing; with play the first of them plays. */
	private void queue(List songs, final boolean play)
	{
		// first is the queue length before the append, which is the index the first new track
		// takes. With play, that track streams.
		final int first = lists.getItems().size();
		// Answers are stored by position, so the tracks keep the order of songs whatever order the
		// answers come in. They are enqueued once, after the last answer. An empty list returns
		// before any fetch.
		final DataRequest2[] read = new DataRequest2[songs.size()];
		final int[] pending = { songs.size() };
		if (0 == read.length)
		{
			return;
		}
		for (int i = 0; i < read.length; i++)
		{
			final int index = i;
			final VersionedItem song = (VersionedItem) songs.get(i);
			lists.getNodeStore().fetch(song.getDuid(), new NodeStore.Receiver()
			{
				public void onNode(TreeNode2 node)
				{
					read[index] = CategoryView.toItem(song, node, index, read.length);
					if (0 == --pending[0])
					{
						List all = new ArrayList();
						for (int k = 0; k < read.length; k++)
						{
							all.add(read[k]);
						}
						lists.enqueue(all);
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								queueChanged();
								if (play)
								{
									setCurrent(first, true);
								}
							}
						});
					}
				}
			});
		}
	}

	/** Shows Now Playing anew where it is shown. */
	private void queueChanged()
	{
		gui.getNowPlayingView().startSession(ItemFilter.QUEUE_DUID);
		ContentView view = gui.getDefaultContentView();
		// The content view is restarted only when it shows Now Playing. Any other list shown there
		// stays as it is.
		if (null != view.getSession() && ItemFilter.QUEUE_DUID.equals(view.getSession().getKey()))
		{
			view.startSession(ItemFilter.QUEUE_DUID);
		}
		gui.refreshNavigation();
	}

	/** Removes the selected rows from the playlist shown, or from Now Playing. */
	public void removeSelection()
	{
		if (null == lists)
		{
			return;
		}
		ContentView shown = gui.getCurrentView();
		// When the list shown is the playlist selected in the tree, the server removes the tracks.
		// Otherwise their ids are taken out of Now Playing.
		if (null != shown.getSession() && null != selectedPlaylist() && shown.getSession().getKey().equals(selectedPlaylist()))
		{
			send(PlaylistCommand.REMOVE, selectedPlaylist(), null, selectedItems());
			return;
		}
		List duids = new ArrayList();
		for (Iterator it = selectedItems().iterator(); it.hasNext();)
		{
			duids.add(((VersionedItem) it.next()).getDuid());
		}
		lists.dequeue(duids);
		queueChanged();
	}

	public void removeSelected()
	{
		removeSelection();
	}

	public void removeSongs()
	{
		removeSelection();
	}

	/** Delete in a table or the tree: removes the selection from Now Playing. */
	public void deleteSelection()
	{
		removeSelection();
	}

	/** Empties Now Playing. */
	public void clearPlaylist()
	{
		if (null != lists)
		{
			lists.clearQueue();
			gui.setCurrentItem(null);
			queueChanged();
		}
	}

	/** Shows a playlist, Now Playing for null. */
	public void showPlaylist(Duid duid, String name, boolean play, boolean show)
	{
		if (null == lists)
		{
			return;
		}
		lists.setActivePlaylist(duid);
		if (null == duid)
		{
			showPlayingNow();
		}
		else
		{
			gui.getDefaultContentView().startSession(duid);
		}
	}

	/** "Add to playlist": the selection of the tree (its menu) or the table goes to the list (Now Playing when it is the active one). */
	public void openPlaylist(Duid duid)
	{
		// Focus decides what is added: with the tree focused, its selected categories; otherwise,
		// the table's selected tracks.
		if (tree().getTree() == gui.getFocusedComponent())
		{
			addDuidsToPlaylist(tree().getSelectedDuids(), duid);
		}
		else
		{
			addSongsToPlaylist(selectedItems(), duid);
		}
	}

	public void addDuidsToPlaylist(List duids, final Duid playlist)
	{
		if (ItemFilter.QUEUE_DUID.equals(playlist))
		{
			queueDuids(duids);
		}
		else
		{
			tracksOf(duids, tracks -> send(PlaylistCommand.ADD, playlist, null, tracks));
		}
	}

	public void addSongsToPlaylist(List songs, Duid playlist)
	{
		if (ItemFilter.QUEUE_DUID.equals(playlist))
		{
			queueSongs(songs);
		}
		else
		{
			send(PlaylistCommand.ADD, playlist, null, songs);
		}
	}

	// ---- server playlists and sharing: commands to the server, which keeps the playlists

	/** The tracks (VersionedItem) of categories, given on the store's thread. */
	private void tracksOf(List duids, final java.util.function.Consumer<List> then)
	{
		final List tracks = new ArrayList();
		// Only the direct track children of each category are collected; subcategories add
		// nothing. then runs once, after the last answer. With no ids nothing is fetched and then
		// never runs.
		final int[] pending = { duids.size() };
		for (Iterator it = duids.iterator(); it.hasNext();)
		{
			lists.getNodeStore().fetch((Duid) it.next(), node -> {
				if (node instanceof ChildList)
				{
					ChildList.Entries entries = ((ChildList) node).getChildList();
					for (int i = 0; i < entries.getCount(); i++)
					{
						if (TrackNode.TUID.equals(entries.get(i).getTuid()))
						{
							tracks.add(entries.get(i));
						}
					}
				}
				if (0 == --pending[0])
				{
					then.accept(tracks);
				}
			});
		}
	}

	/** Sends a playlist command about the songs (VersionedItem); the tree is read again from its root once it is done (the playlist list when a name changed). */
	private void send(int action, Duid playlist, String name, List songs)
	{
		if (null == lists)
		{
			return;
		}
		// songs may be null, meaning none. It may hold DataRequest2 items, as Now Playing's items
		// do in savePlaylist, or VersionedItem items.
		Duid[] ids = new Duid[null == songs ? 0 : songs.size()];
		for (int i = 0; i < ids.length; i++)
		{
			Object song = songs.get(i);
			ids[i] = song instanceof DataRequest2 ? ((DataRequest2) song).getItem().getDuid() : ((VersionedItem) song).getDuid();
		}
		// After the server answers, the root and then the playlist list are read again before the
		// window updates on the event thread.
		lists.getNodeStore().execute(new PlaylistCommand(action, playlist, name, ids, (item, result) ->
			lists.fetch(NodeIds.ROOT_DUID, root -> lists.fetch(SendNodeSet.PLAYLISTS_DUID, node -> SwingUtilities.invokeLater(() -> {
				lists.setPlaylistDuid(SendNodeSet.MENU_PLAYLISTS_DUID);
				javax.swing.JTree shown = tree().getTree();
				// True for every action but ADD and REMOVE, so create, delete, share and unshare
				// also collapse and re-expand the open Playlists nodes to read their children
				// anew.
				boolean named = PlaylistCommand.ADD != action && PlaylistCommand.REMOVE != action;
				for (int row = 0; named && row < shown.getRowCount(); row++)
				{
					javax.swing.tree.TreePath path = shown.getPathForRow(row);
					if (CategoryType.PLAYLISTS == ((CategoryNode) path.getLastPathComponent()).getCategory() && shown.isExpanded(path))
					{
						shown.collapsePath(path);
						shown.expandPath(path);
					}
				}
				// The content view reopens whatever it shows, so a changed playlist is read again.
				ContentView view = gui.getDefaultContentView();
				if (null != view.getSession())
				{
					view.startSession(view.getSession().getKey());
				}
			})))));
	}

	/** The selected playlist of the tree; null when the selection is not one. */
	private Duid selectedPlaylist()
	{
		CategoryType type = tree().getSelectedType();
		// Only user and shared playlists count here, while renamePlaylist accepts user playlists
		// only.
		return CategoryType.USER_PLAYLIST == type || CategoryType.SHARED_PLAYLIST == type ? tree().getSelectedDuid() : null;
	}

	private String newName()
	{
		// Every created playlist gets this same name.
		return "New Playlist";
	}

	public void newPlaylist()
	{
		createPlaylist(true);
	}

	/** A new playlist: empty, or of the tracks selected in the table. */
	public void createPlaylist(boolean empty)
	{
		send(PlaylistCommand.CREATE, null, newName(), empty ? null : selectedItems());
	}

	public void createPlaylistFromSongs(List songs)
	{
		send(PlaylistCommand.CREATE, null, newName(), songs);
	}

	public void createPlaylistFromDuids(List duids)
	{
		tracksOf(duids, tracks -> send(PlaylistCommand.CREATE, null, newName(), tracks));
	}

	public void renamePlaylist()
	{
		CategoryTree tree = tree();
		if (CategoryType.USER_PLAYLIST == tree.getSelectedType())
		{
			tree.getTree().startEditingAtPath(tree.getTree().getSelectionPath());
		}
	}

	public void deletePlaylist()
	{
		if (null != selectedPlaylist())
		{
			send(PlaylistCommand.DELETE, selectedPlaylist(), null, null);
		}
	}

	/** Now Playing becomes a new playlist. */
	public void savePlaylist()
	{
		if (null != lists)
		{
			send(PlaylistCommand.CREATE, null, newName(), lists.getItems());
		}
	}

	public void sharePlaylist()
	{
		share(selectedPlaylist(), PlaylistCommand.SHARE);
	}

	public void unsharePlaylist()
	{
		share(selectedPlaylist(), PlaylistCommand.UNSHARE);
	}

	private void share(Duid playlist, int action)
	{
		if (null != playlist)
		{
			send(action, playlist, null, null);
		}
	}

	public void shareAll()
	{
		DataRequest2[] all = null == lists ? new DataRequest2[0] : lists.getAllPlaylists();
		for (int i = 0; i < all.length; i++)
		{
			share(all[i].getItem().getDuid(), PlaylistCommand.SHARE);
		}
	}

	public void unshareAll()
	{
		DataRequest2[] all = null == lists ? new DataRequest2[0] : lists.getAllPlaylists();
		for (int i = 0; i < all.length; i++)
		{
			share(all[i].getItem().getDuid(), PlaylistCommand.UNSHARE);
		}
	}

	public void share()
	{
		sharePlaylist();
	}

	public void unshare()
	{
		unsharePlaylist();
	}

	public void importMusic()
	{
		unsupported("import");
	}

	public void createRadio()
	{
		unsupported("radio");
	}

	private static void unsupported(String what)
	{
		DebugLog.logMessage("Jukebox client: the server takes no " + what + " command from the window");
	}

	/** A rename in the tree ended: the server renames the playlist. */
	public void editingStopped(ChangeEvent event)
	{
		Object name = ((javax.swing.CellEditor) event.getSource()).getCellEditorValue();
		// Blank names are ignored, and the name is trimmed before it is sent.
		if (null != selectedPlaylist() && null != name && 0 < name.toString().trim().length())
		{
			send(PlaylistCommand.RENAME, selectedPlaylist(), name.toString().trim(), null);
		}
	}

	public void editingCanceled(ChangeEvent event)
	{
	}

	// ---- properties

	/** Opens the properties dialog of the selected tracks. */
	public void showProperties()
	{
		List items = selectedItems();
		if (items.isEmpty())
		{
			return;
		}
		// The dialog may come back null. Then nothing opens and getPropertiesDialog returns null.
		propertiesDialog = (KJBPropertiesDialog) ParameterTablePanel.create(gui.getView(), false, KJBPropertiesDialog.class);
		if (null != propertiesDialog)
		{
			propertiesDialog.setSelectedItems(items);
			propertiesDialog.setClientGui(gui);
			propertiesDialog.setSkinConfig(gui.getView());
			propertiesDialog.setReady(true);
			propertiesDialog.showDialog();
		}
	}

	public KJBPropertiesDialog getPropertiesDialog()
	{
		return propertiesDialog;
	}

	/** The tracks (VersionedItem) selected in the table shown. */
	private List selectedItems()
	{
		ContentView view = gui.getCurrentView();
		if (view instanceof TrackListPanel)
		{
			return ((TrackListPanel) view).getSelectedItems();
		}
		// Views other than TrackListPanel give rows. Only QueueEntry rows count; all others are
		// skipped.
		List items = new ArrayList();
		for (Iterator it = view.getSelectedRows().iterator(); it.hasNext();)
		{
			Object row = it.next();
			if (row instanceof QueueEntry)
			{
				items.add(((QueueEntry) row).getTrackData());
			}
		}
		return items;
	}

	public void dispose()
	{
		if (null != propertiesDialog)
		{
			propertiesDialog.close();
			propertiesDialog = null;
		}
		// After this, every command that checks lists does nothing until start runs again.
		lists = null;
	}
}
