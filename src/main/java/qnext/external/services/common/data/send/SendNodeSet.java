/*
 * Makes the nodes a server publishes on demand from its media library and keeps a pin count per
 * id. duidToNode looks an id up in the send tree and, if it is absent, produces it under the set's
 * lock; produce picks the kind of node by the id: folder or chunk first, then root, playlist
 * lists, a single playlist, and finally a library category or track. A chunk is made through its
 * folder and a folder through its track, so the owner is always made first. flush drops from the
 * tree only those made chunks whose id has no pin left.
 */
package qnext.external.services.common.data.send;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * The nodes a server publishes, made from its media library when a request names them: the root
 * (the main categories), categories (child categories and tracks), tracks (a chunk folder for each
 * quality) and chunks. Chunks are kept only while a request pins them.
 */
public class SendNodeSet {

	// the qualities a track is listed in, in index order
	private static final QualityLevel[] QUALITIES = { QualityLevel.FULL, QualityLevel.LOW, QualityLevel.AMR };
	private static final TagKeys KEYS = TagKeys.getInstance();

	private final SendDataTree tree = new SendDataTree();
	private final MediaLibrary library;
	/**
	 * Pin counts by id as Integer; an id that is absent is unpinned.
	 */
	private final Map pins = new HashMap();
	/**
	 * Ids of the chunk nodes made, in order; only these are ever dropped by flush, so folders,
	 * tracks and categories stay in the tree.
	 */
	private final List chunksMade = new LinkedList();
	/** the server's playlists, listed under the root: in the tree (ListPlaylist) and for the menus (SListPlaylist) */
	private PlaylistClient playlists;
	/**
	 * Two fixed ids, 2^61 + 1 and 2^61 + 2; produce recognises them only while a playlist client
	 * is set.
	 */
	public static final Duid PLAYLISTS_DUID = new Duid((1L << 61) + 1);
	public static final Duid MENU_PLAYLISTS_DUID = new Duid((1L << 61) + 2);

	public SendNodeSet(MediaLibrary library) {
		this.library = library;
	}

	public void setPlaylists(PlaylistClient playlists) {
		this.playlists = playlists;
	}

	public SendDataTree getDataTree() {
		return tree;
	}

	/**
	 * Looking the root up makes it if it is not in the tree yet, so this fails only when no root
	 * node can be produced.
	 */
	public void initRoot() throws DataException {
		if (null == duidToNode(NodeSettings.ROOT_DUID)) {
			throw new DataException("No root node for the media library " + library.getId());
		}
	}

	/** The file of a track id, null if the library has none. */
	public File getFileFor(Duid duid) {
		return library.getFileFor(new SongKey(duid.longValue()));
	}

	/**
	 * The node of an id, made when first asked for; null for an id the library does not know.
	 */
	public TreeNode2 duidToNode(Duid duid) {
		// The first lookup takes no lock; the second, under the lock, keeps two threads asking for
		// the same new id from both producing it. A null result is not kept, so an unknown id is
		// tried again on every call.
		TreeNode2 node = tree.duidToNode(duid);
		if (null == node) {
			synchronized (this) {
				node = tree.duidToNode(duid);
				if (null == node) {
					// produce runs with the lock held and may call duidToNode again for a chunk's
					// owner; the lock is reentrant, so this nesting does not block.
					node = produce(duid);
				}
			}
		}
		return node;
	}

	public synchronized void pin(Duid duid) {
		Integer count = (Integer) pins.get(duid);
		// Pinning twice gives a count of 2; two releases then remove the entry.
		pins.put(duid, Integer.valueOf(null == count ? 1 : count.intValue() + 1));
	}

	public synchronized void release(Duid duid) {
		Integer count = (Integer) pins.get(duid);
		// A count of 1, or no entry at all, removes the id, so an extra release never goes below
		// zero.
		if (null != count && 1 < count.intValue()) {
			pins.put(duid, Integer.valueOf(count.intValue() - 1));
		}
		else {
			pins.remove(duid);
		}
	}

	/**
	 * Drops the chunks that no request pins any more.
	 */
	public synchronized void flush() {
		for (Iterator it = chunksMade.iterator(); it.hasNext();) {
			Duid duid = (Duid) it.next();
			// A dropped chunk is read again from its folder and listed here again if it is asked
			// for later.
			if (false == pins.containsKey(duid)) {
				tree.forget(duid);
				it.remove();
			}
		}
	}

	private TreeNode2 produce(Duid duid) {
		NodeSpec spec = new NodeSpec(duid, NodeType.SENDER, tree);
		TreeNode2 node;
		// Tested first, so a folder or chunk id is never taken for the root, a playlist or a
		// library item.
		if (ChunkContainer.isFolderOrChunk(duid)) {
			node = produceFolderOrChunk(spec);
		}
		else if (NodeSettings.ROOT_DUID.equals(duid)) {
			node = new NodeSettings(spec);
			node.updateVersion(DataSettings.currentVersion());
			// The library's top level, asked for with a null parent, is listed as categories; the
			// two playlist ids follow them.
			addChildren((ChildList) node, library.getChildren(null), NodeIds.CATEGORY_TUID);
			if (null != playlists) {
				addChildren((ChildList) node, Arrays.asList(PLAYLISTS_DUID, MENU_PLAYLISTS_DUID), NodeIds.CATEGORY_TUID);
			}
		}
		else if (null != playlists && (PLAYLISTS_DUID.equals(duid) || MENU_PLAYLISTS_DUID.equals(duid))) {
			// Both ids give a node named "Playlists"; only CategoryName differs. Each playlist is
			// listed as a category at the current version.
			node = playlistNode(spec, "Playlists", PLAYLISTS_DUID.equals(duid) ? "ListPlaylist" : "SListPlaylist");
			for (Iterator it = playlists.getItems().iterator(); it.hasNext();) {
				((ChildList) node).getChildList().add(new VersionedItem(NodeIds.CATEGORY_TUID,
						((PlaylistItem) it.next()).getPlaylistId(), DataSettings.currentVersion()));
			}
		}
		else if (null != playlists && null != playlists.find(duid)) {
			PlaylistItem item = playlists.find(duid);
			node = playlistNode(spec, item.getName(), item.isShared() ? "SPlaylist" : "Playlist");
			addChildren((ChildList) node, item.getSongs(), TrackNode.TUID);
		}
		else {
			node = produceCategoryOrTrack(spec);
		}
		// The content is complete at this point, so an extraction that is accepted is finished at
		// once as successful.
		if (null != node && node.startExtraction(duid)) {
			node.finishExtraction(duid, true);
		}
		return node;
	}

	private static NodeIds playlistNode(NodeSpec spec, String name, String kind) {
		NodeIds node = new NodeIds(spec);
		node.updateVersion(DataSettings.currentVersion());
		node.getProperty().setProperty("Name", name);
		node.getProperty().setProperty("CategoryName", kind);
		return node;
	}

	private TreeNode2 produceCategoryOrTrack(NodeSpec spec) {
		MediaSong id = new SongKey(spec.getDuid().longValue());
		List mainName = new LinkedList();
		// buildItem fills mainName; its first entry becomes CategoryName, falling back to the
		// category's own name.
		LibraryItem category = library.buildItem(id, mainName);
		if (null != category) {
			NodeIds node = new NodeIds(spec);
			node.updateVersion(DataSettings.currentVersion());
			node.getProperty().setProperty("Name", category.getName());
			Object kind = mainName.isEmpty() ? null : mainName.get(0);
			node.getProperty().setProperty("CategoryName", null == kind ? category.getName() : (String) kind);
			addChildren(node, library.getChildren(id), NodeIds.CATEGORY_TUID);
			addChildren(node, library.getTracks(id), TrackNode.TUID);
			return node;
		}
		LibraryNode track = library.getMetadata(id);
		File file = library.getFileFor(id);
		// A track needs metadata and an existing regular file; otherwise the id is unknown and
		// null is returned.
		if (null == track || null == file || false == file.isFile()) {
			return null;
		}
		TrackNode node = new TrackNode(spec);
		// The version is the file's modification time, so a changed file gives the track a newer
		// version.
		node.updateVersion(new DataSettings(file.lastModified()));
		MediaProperties properties = node.getProperty();
		put(properties, "Title", track.getProperty(KEYS.TITLE_KEY));
		put(properties, "Artist", track.getProperty(KEYS.AUTHOR_KEY));
		put(properties, "Album", track.getProperty(KEYS.ALBUM_KEY));
		put(properties, "Genre", track.getProperty(KEYS.GENRE_KEY));
		put(properties, "Year", track.getProperty(KEYS.YEAR_KEY));
		put(properties, "Duration", track.getProperty(KEYS.DURATION_KEY));
		put(properties, "Size [Bytes]", track.getProperty(KEYS.sizeKey));
		put(properties, "Encoding", track.getProperty(KEYS.ENCODING_KEY));
		put(properties, "Name", file.getName());
		put(properties, "DateModified", Long.toString(file.lastModified()));
		put(properties, "Type", FileUtil.getExtension(file));
		// One folder per quality in QUALITIES order (FULL, LOW, AMR), each listed at the track's
		// version.
		for (int i = 0; i < QUALITIES.length; i++) {
			node.getChildList().add(new VersionedItem(ChunkContainer.TUID,
					ChunkContainer.folderDuid(node.getDuid(), QUALITIES[i]), node.getVersion()));
		}
		return node;
	}

	private TreeNode2 produceFolderOrChunk(NodeSpec spec) {
		Duid duid = spec.getDuid();
		// A negative index means a folder, whose owner is the track; otherwise the owner is the
		// folder.
		int index = ChunkContainer.chunkIndexOf(duid);
		TreeNode2 owner = duidToNode(0 > index ? ChunkContainer.trackOf(duid) : ChunkContainer.folderOf(duid));
		// Only an id its owner lists can be made, so any other id yields null.
		if (false == owner instanceof ChildList || -1 == ((ChildList) owner).getChildList().find(duid)) {
			return null;
		}
		try {
			if (0 <= index) {
				// A chunk that cannot be read falls to the outer catch and yields null.
				ChunkNode chunk = new ChunkNode(spec, ((ChunkContainer) owner).readChunk(index));
				chunk.updateVersion(owner.getVersion());
				// Recorded so that flush can drop the chunk once it has no pin.
				chunksMade.add(duid);
				return chunk;
			}
			ChunkContainer folder = new ChunkContainer(spec);
			folder.updateVersion(owner.getVersion());
			try {
				folder.fill(library.getFileFor(new SongKey(owner.getDuid().longValue())));
			}
			catch (IOException ex) {
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
				// A folder whose file cannot be read is still returned, marked with error code 1
				// and the exception message (the text "null" when there is none).
				folder.setErrorCode(1);
				folder.getProperty().setProperty("Error", String.valueOf(ex.getMessage()));
			}
			return folder;
		}
		catch (IOException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	// tracks are listed with their version (the time their file changed), for clients to check the
	// track nodes they keep
	private void addChildren(ChildList node, Collection children, Tuid tuid) {
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object child = it.next();
			// Library children are given as LibraryItem; playlist and song children are taken as
			// ids as they stand.
			Object id = child instanceof LibraryItem ? ((LibraryItem) child).getId() : child;
			// Only track children look up a file; categories, and tracks without a file, get the
			// default version.
			File file = TrackNode.TUID == tuid ? library.getFileFor(new SongKey(((Duid) id).longValue())) : null;
			node.getChildList().add(new VersionedItem(tuid, (Duid) id,
					null == file ? DataSettings.defaultVersion() : new DataSettings(file.lastModified())));
		}
	}

	private static void put(MediaProperties properties, String key, Object value) {
		// Tags a track lacks leave no property at all rather than an empty one.
		if (null != value) {
			properties.setProperty(key, value.toString());
		}
	}
}
