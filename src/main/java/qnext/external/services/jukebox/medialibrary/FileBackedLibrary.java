/*
 * Keeps a media library in an HSQLDB file database and fills it from the audio files under its
 * root folders. load opens the connection and DatabaseStore and adds the library to
 * MediaLibraryManager. clear closes both and removes the library, and isReady, which means store
 * is set, gates refresh, save and the scan loop. enable starts scanning: refresh asks the
 * manager's cleanup timer to update all roots, and each completion goes to scanDone, which
 * notifies listeners and schedules the next scan. buildStructure walks the given folders, loads
 * files into the store and passes change and load events to the listeners added with addListener.
 * The query methods wrap store calls and log SQLException.
 */
package qnext.external.services.jukebox.medialibrary;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.persistence.DatabaseStore;
import qnext.external.services.lib.api.CancelCheck;
import qnext.external.services.lib.api.LoadListener;
import qnext.external.services.lib.api.ResourceChangeListener;
import qnext.external.services.lib.api.ResourceHandler;
import qnext.external.services.lib.common.BaseListener;
import qnext.external.services.lib.common.ICancel;
import qnext.external.services.lib.common.MediaItemListener;
import qnext.external.services.lib.common.ProgressListener;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.data.resource.ResourceAttributes;
import qnext.external.services.lib.file.ops.FileAction;
import qnext.external.services.lib.file.ops.FileWalker;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tracks.TrackFilter;
import qnext.external.services.lib.tracks.TrackList;

/**
 * A media library kept in a database file ml&lt;id&gt; in the libraries' folder, built from the audio
 * files of its folders.
 */
public abstract class FileBackedLibrary implements MediaLibrary, LibraryQuery {

	/**
	 * The property that getFileFor reads as the path of a track's file.
	 */
	private static final String NAME_KEY = ResourceAttributes.getInstance().nameKey;

	/**
	 * Becomes part of the database file name ml<id>, the playlist file lookup, the trace logger
	 * and every log message.
	 */
	private final Object id;
	private final List roots;
	// time between two scans of the folders, NO_TIME_LIMIT: no scan but on request
	private final long rescanMillis;
	/**
	 * A shared list of listeners of several types. listenersOf picks out those of one type when
	 * events are sent.
	 */
	private final List listeners = new ArrayList();
	/**
	 * Maps each MediaSong to its list of MediaItemListener. A list is created the first time a
	 * listener is added for that item.
	 */
	private final Map itemListeners = new HashMap();
	/**
	 * connection and store are set together in load and released in clear. A null store means the
	 * library is closed.
	 */
	private Connection connection;
	private DatabaseStore store;
	private TraceLogger logger;
	/**
	 * True only while buildStructure runs. It is volatile so that isUpdating and appendStatus,
	 * called on other threads, see the current value.
	 */
	private volatile boolean updating;
	/**
	 * Set by enable and cleared by clear. scanDone checks it before it schedules another scan, so
	 * clear ends the scan loop.
	 */
	private volatile boolean enabled;

	/**
	 * Sends each resource change on to every registered ResourceChangeListener. It works from a
	 * copy, so a listener can add or remove listeners during the callback.
	 */
	private final ResourceChangeListener changeNotifier = new ResourceChangeListener() {
		public void resourceChanged(MediaSong oldId, LibraryNode newNode) {
			for (Iterator it = listenersOf(ResourceChangeListener.class).iterator(); it.hasNext();) {
				((ResourceChangeListener) it.next()).resourceChanged(oldId, newNode);
			}
		}
	};

	/**
	 * Sends each load event on to every registered LoadListener, in the same way as
	 * changeNotifier.
	 */
	private final LoadListener loadNotifier = new LoadListener() {
		public void loaded(LibraryNode node, int status) {
			for (Iterator it = listenersOf(LoadListener.class).iterator(); it.hasNext();) {
				((LoadListener) it.next()).loaded(node, status);
			}
		}
	};

	/**
	 * @param roots the folders (File or path) whose audio files the library holds
	 */
	protected FileBackedLibrary(Object id, List roots, long rescanMillis) {
		this.id = id;
		// Copies the caller's list, so later changes to that list do not change which folders are
		// scanned.
		this.roots = new ArrayList(roots);
		this.rescanMillis = rescanMillis;
	}

	public Object getId() {
		return id;
	}

	File getPlaylistsFile() {
		return MediaLibraryManager.getPlaylistFile(id);
	}

	File getDatabaseFile() {
		// The JDBC URL uses this path. The files HSQLDB creates start with this name followed by a
		// dot, which databaseFiles depends on.
		return new File(MediaLibraryManager.getParentDirectory(), "ml" + id);
	}

	//------------------------------------------------------------------ lifecycle

	/**
	 * Opens the database, with what it held when it was closed, and adds the library to the open ones.
	 */
	public synchronized void load() {
		// A library that is already open is left as it is, so calling load again does nothing.
		if (null != store) {
			return;
		}
		try {
			// Creates the libraries' folder if needed, so that HSQLDB can create its files there.
			getDatabaseFile().getParentFile().mkdirs();
			// With shutdown=true, HSQLDB shuts the database down when its last connection closes,
			// which clear does.
			connection = DriverManager.getConnection("jdbc:hsqldb:file:" + getDatabaseFile().getPath() + ";shutdown=true", "SA", "");
			logger = new TraceLogger(id);
			DatabaseStore db = new DatabaseStore(true);
			db.setListener(logger);
			db.initialize(connection);
			// store is set only after initialize succeeds, so a failed load leaves isReady false
			// and the library is not added to the manager.
			store = db;
			MediaLibraryManager.addLibrary(this);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithMessage(ex, "Cannot open the media library " + id);
		}
	}

	/**
	 * Starts scanning the folders: now, and again after each rescan period.
	 */
	public void enable() {
		// enabled is set before refresh, so the first completion already schedules the next scan.
		enabled = true;
		refresh();
	}

	public void refresh() {
		// On a library that is not loaded, nothing is scheduled, and the scan starts only when
		// refresh is called after load.
		if (isReady()) {
			// Delay 0 starts the update right away, and its callback goes to scanDone.
			MediaLibraryManager.getCleanupTimer().scheduleUpdateAll(this, roots, null, new TaskCallback() {
				public void onComplete(boolean res) {
					scanDone(res);
				}
			}, 0);
		}
	}

	/**
	 * Tells all TaskCallback listeners the result. If the library is still enabled and open and
	 * rescanMillis is not NO_TIME_LIMIT, it schedules the next scan with rescanMillis as the
	 * delay, counted from this call. For example, 600000 means ten minutes after this completion.
	 */
	private void scanDone(boolean res) {
		for (Iterator it = listenersOf(TaskCallback.class).iterator(); it.hasNext();) {
			((TaskCallback) it.next()).onComplete(res);
		}
		if (enabled && isReady() && MediaLibraryManager.NO_TIME_LIMIT != rescanMillis) {
			MediaLibraryManager.getCleanupTimer().scheduleUpdateAll(this, roots, null, new TaskCallback() {
				public void onComplete(boolean done) {
					scanDone(done);
				}
			}, rescanMillis);
		}
	}

	/**
	 * Writes the database out to its files.
	 */
	public synchronized void save() {
		if (isReady()) {
			try {
				store.flushSchema();
			}
			catch (SQLException ex) {
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			}
		}
	}

	/**
	 * Closes the database and takes the library off the open ones; load opens it again.
	 */
	public synchronized void clear() {
		// Cleared even when the library is not open, so a scan completion that is still pending
		// does not schedule another scan.
		enabled = false;
		if (null == store) {
			return;
		}
		// Taken off the manager's open libraries before the database is closed.
		MediaLibraryManager.removeLibrary(this);
		try {
			store.close(true);
			connection.close();
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		// Reached even if closing failed, because the catch only logs, so the logger is always
		// closed.
		logger.close();
		store = null;
	}

	/**
	 * Closes the library and deletes its database and playlist files.
	 */
	public synchronized void delete() {
		// Closes first, so the database files are no longer in use when they are deleted.
		clear();
		for (Enumeration e = databaseFiles(); e.hasMoreElements();) {
			((File) e.nextElement()).delete();
		}
		getPlaylistsFile().delete();
	}

	/**
	 * The files of the database: ml&lt;id&gt;.*.
	 */
	protected Enumeration databaseFiles() {
		// The trailing dot keeps libraries apart: for id 1 the prefix "ml1." matches ml1.script
		// but not ml10.script.
		final String prefix = getDatabaseFile().getName() + ".";
		File[] files = getDatabaseFile().getParentFile().listFiles();
		List result = new ArrayList();
		// listFiles returns null when the folder cannot be listed, and the loop then yields
		// nothing.
		for (int i = 0; null != files && i < files.length; i++) {
			if (files[i].getName().startsWith(prefix)) {
				result.add(files[i]);
			}
		}
		return Collections.enumeration(result);
	}

	public void getLocation() {
		DebugLog.debugMessage("Media library " + id + ": " + getDatabaseFile());
	}

	public boolean isReady() {
		return null != store;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void addListener(BaseListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(BaseListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Copies the listeners of the given type while holding the lock, so callers can notify them
	 * without holding it.
	 */
	private List listenersOf(Class type) {
		List result = new ArrayList();
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				Object listener = it.next();
				if (type.isInstance(listener)) {
					result.add(listener);
				}
			}
		}
		return result;
	}

	public void addItemListener(MediaSong item, MediaItemListener listener) {
		synchronized (itemListeners) {
			List list = (List) itemListeners.get(item);
			if (null == list) {
				itemListeners.put(item, list = new ArrayList());
			}
			list.add(listener);
		}
	}

	public void removeItemListener(MediaSong item, MediaItemListener listener) {
		synchronized (itemListeners) {
			List list = (List) itemListeners.get(item);
			if (null != list) {
				list.remove(listener);
			}
		}
	}

	//------------------------------------------------------------------ building

	/**
	 * Brings the library up to the audio files under the given folders.
	 * @param target mode 0: the library whose rows are copied for files it holds
	 * @param mode 0: build, copying rows of the target; 1: add only files not held yet;
	 *        2: add new, replace changed and remove gone files
	 */
	void buildStructure(List files, FileBackedLibrary target, ProgressListener progress, TaskCallback callback,
			final ICancel cancel, int mode) {
		// Reads store once and uses that reference for the whole build. If the library is closed,
		// nothing happens.
		DatabaseStore db = store;
		if (null == db) {
			return;
		}
		// Reset in the finally block, so the flag also clears when the build throws.
		updating = true;
		try {
			// Collects the categories the loads touch. They go to allLoaded and then to the
			// category update.
			Set childs = new LinkedHashSet();
			// Paths seen on disk in this walk, which mode 2 uses to find tracks whose files are
			// gone.
			Set found = new LinkedHashSet();
			// Stops as soon as cancellation is requested, and cancel must not be null.
			for (Iterator it = audioFiles(files).iterator(); it.hasNext() && false == cancel.isCancelRequested();) {
				File file = (File) it.next();
				found.add(file.getPath());
				// In mode 0, when a different open target already holds the file, its cached row
				// is copied and the file is not read again.
				if (0 == mode && null != target && this != target && target.isReady()) {
					Object cached = target.store.getCachedFile(file);
					if (null != cached) {
						db.refreshCachedFile(file, cached, changeNotifier, loadNotifier);
						continue;
					}
				}
				// In mode 1, files the store already holds are skipped. Otherwise every file not
				// copied above is loaded.
				if (1 != mode || null == db.loadResourceFromFile(file)) {
					db.loadFileNoCascade(file, changeNotifier, loadNotifier, childs);
				}
			}
			if (2 == mode) {
				// getTracks(null) lists every track. Each track whose path was not found in this
				// walk is passed to updateFile.
				for (Iterator it = getTracks(null).iterator(); it.hasNext() && false == cancel.isCancelRequested();) {
					File file = getFileFor((MediaSong) it.next());
					if (null != file && false == found.contains(file.getPath())) {
						db.updateFile(file, changeNotifier, childs);
					}
				}
			}
			db.allLoaded(childs, new CancelCheck() {
				public boolean isCancelled() {
					return cancel.isCancelRequested();
				}
			});
			// The category update is scheduled only when some category was touched.
			if (false == childs.isEmpty()) {
				MediaLibraryManager.getCleanupTimer().scheduleUpdateCategories(this, childs, null, 0);
			}
		}
		catch (SQLException ex) {
			// Unlike the query methods, which log, a build failure is thrown as an unchecked
			// exception.
			throw new IllegalStateException("Building the media library " + id + " failed", ex);
		}
		finally {
			updating = false;
		}
	}

	/**
	 * The audio files under the folders (File or path), in walking order.
	 */
	private static List audioFiles(List folders) {
		final List result = new ArrayList();
		FileAction collect = new FileAction() {
			public void perform(File file, int depth) {
				if (file.isFile()) {
					result.add(file.getAbsoluteFile());
				}
			}
		};
		for (Iterator it = folders.iterator(); it.hasNext();) {
			// toString lets entries be either File or path strings. Paths are made absolute, and
			// so are the collected files.
			File root = new File(it.next().toString()).getAbsoluteFile();
			if (root.isDirectory()) {
				// Folders are walked at any depth through the audio filter. A single audio file is
				// added as it is, and any other entry is skipped.
				FileWalker.walk(root, collect, MediaLibraryManager.getAudioFilter(), Integer.MAX_VALUE);
			}
			else if (MediaLibraryManager.isAudioFile(root)) {
				collect.perform(root, 0);
			}
		}
		return result;
	}

	/**
	 * Tells the listeners of each category that it has changed.
	 */
	void updateCategories(Set categories, ICancel cancel) {
		// Stops on cancellation. Each category's listener list is copied under the lock, so
		// itemChanged runs without holding it.
		for (Iterator it = categories.iterator(); it.hasNext() && false == cancel.isCancelRequested();) {
			MediaSong category = (MediaSong) it.next();
			List list;
			synchronized (itemListeners) {
				list = (List) itemListeners.get(category);
				list = null == list ? Collections.EMPTY_LIST : new ArrayList(list);
			}
			for (Iterator l = list.iterator(); l.hasNext();) {
				((MediaItemListener) l.next()).itemChanged(category);
			}
		}
	}

	public MediaSong addFile(File file, boolean force) {
		try {
			// force imports the file, while otherwise loadFile is used. Either way, the file's
			// node is then looked up to return its id. The method returns null if the store has no
			// node or a SQLException occurs.
			if (force) {
				store.importFile(file, changeNotifier, loadNotifier, new LinkedHashSet());
			}
			else {
				store.loadFile(file, changeNotifier, loadNotifier);
			}
			LibraryNode node = store.loadResourceFromFile(file);
			return null == node ? null : node.getId();
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	public MediaSong findSong(File file) {
		// Loads the file without forcing, then returns its id.
		return addFile(file, false);
	}

	//------------------------------------------------------------------ queries

	/**
	 * Collects the items a store query hands on.
	 */
	private static class Collector implements ResourceHandler {
		/**
		 * Items in the order the store hands them on.
		 */
		final List items = new ArrayList();

		public void handle(Object item) {
			items.add(item);
		}
	}

	public int getItemCount() {
		try {
			return store.getResourceCount();
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return 0;
		}
	}

	public LibraryNode getMetadata(MediaSong item) {
		try {
			return store.loadResource(item);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	public LibraryNode readMetadata(File mediaFile) {
		try {
			return store.loadResourceFromFile(mediaFile);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	public File getFileFor(MediaSong item) {
		LibraryNode node = getMetadata(item);
		// The node's path property becomes the File, and an unknown item gives null.
		return null == node ? null : new File((String) node.getProperty(NAME_KEY));
	}

	public boolean hasItem(MediaSong item) {
		return null != getMetadata(item);
	}

	public boolean isValid(MediaSong item) {
		File file = getFileFor(item);
		// True only for a known item whose file exists as a regular file.
		return null != file && file.isFile();
	}

	/**
	 * A file's item, or an item itself; following the hierarchy gives the item it is linked to.
	 */
	public MediaSong lookupItem(Object item, boolean doFollowHierarchy) {
		MediaSong song = null;
		// A File is looked up through its metadata, and a MediaSong is kept only if the store
		// holds it. Any other input gives null.
		if (item instanceof File) {
			LibraryNode node = readMetadata((File) item);
			song = null == node ? null : node.getId();
		}
		else if (item instanceof MediaSong && hasItem((MediaSong) item)) {
			song = (MediaSong) item;
		}
		if (doFollowHierarchy && null != song) {
			try {
				// Replaced by its parent when the store reports one. If the lookup fails, the item
				// itself is kept.
				MediaSong parent = store.getParent(song);
				song = null == parent ? song : parent;
			}
			catch (SQLException ex) {
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			}
		}
		return song;
	}

	/**
	 * The category of an id; the list, if any, gets the name of its main category.
	 */
	public LibraryItem buildItem(MediaSong item, List mainCategoryName) {
		try {
			return store.findCategory(item, mainCategoryName);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	/**
	 * The child categories of a category; of none: the main categories.
	 */
	public Collection getChildren(MediaSong category) {
		Collector collector = new Collector();
		try {
			store.listChildrenOrRoots(category, collector);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		// If the store throws, this returns whatever was collected before the failure, which may
		// be only part of the children.
		return collector.items;
	}

	/**
	 * The tracks of a category; of none: all tracks.
	 */
	public Collection getTracks(MediaSong category) {
		Collector collector = new Collector();
		try {
			store.listAllOrChildren(category, collector);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		return collector.items;
	}

	public Collection searchItems(MediaSong category, String text) {
		Collector collector = new Collector();
		try {
			store.search(category, text, collector);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		return collector.items;
	}

	public Enumeration enumerateIds() {
		return store.getResources();
	}

	/**
	 * The tracks that are shared (or not), and of those the favourites (or not) when asked.
	 */
	public Collection filterItems(boolean isMarked, Boolean isFavorite) {
		Collector collector = new Collector();
		try {
			store.setFlag(isMarked, isFavorite, collector);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		return collector.items;
	}

	public MediaSong resolveItem(MediaSong item) {
		try {
			return store.loadById(item);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			return null;
		}
	}

	public void markItem(MediaSong item, boolean value) {
		try {
			store.setSharedFlag(item, value);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
	}

	public void setFavorite(MediaSong item, boolean value) {
		try {
			store.setFlagFor(item, value);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
	}

	public void moveItem(MediaSong item, MediaSong destination) {
		try {
			store.linkResource(item, destination);
		}
		catch (SQLException ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
	}

	public void appendStatus(StringBuffer info) {
		info.append("Media library ").append(id).append(": ").append(getDatabaseFile());
		// The item count is asked for only while the library is open.
		info.append(isReady() ? "; items: " + getItemCount() : "; closed");
		info.append(updating ? "; updating" : "").append("; folders: ").append(roots);
	}

	//------------------------------------------------------------------ track lists

	public TrackList buildTrackListSimple(List urlList, TrackFilter filter) {
		return buildTrackListFrom(urlList, this, filter);
	}

	public TrackList buildTrackList(List urlList, TrackFilter filter, TaskCallback callback) {
		TrackList list = buildTrackListSimple(urlList, filter);
		if (null != callback) {
			// The list is built synchronously, so the callback always gets true before the list is
			// returned.
			callback.onComplete(true);
		}
		return list;
	}

	/**
	 * The tracks of the source library whose files are given (File or path), as the filter takes them.
	 */
	public TrackList buildTrackListFrom(List urlList, MediaLibrary source, TrackFilter filter) {
		TrackList list = new TrackList();
		for (Iterator it = urlList.iterator(); it.hasNext();) {
			// Each entry is read as a path in the source library. A null filter accepts every node
			// found.
			LibraryNode node = source.readMetadata(new File(it.next().toString()));
			if (null != node && (null == filter || filter.accept(node))) {
				list.add(node.getId());
			}
		}
		return list;
	}

	@Override
	public String toString() {
		StringBuffer info = new StringBuffer();
		// Returns the same text as appendStatus.
		appendStatus(info);
		return info.toString();
	}
}
