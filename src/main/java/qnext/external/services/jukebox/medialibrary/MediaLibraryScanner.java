package qnext.external.services.jukebox.medialibrary;

import com.qnext.media.library.ext.ILibraryCallback;
import com.qnext.media.library.ext.ITunesSongCallback;
import com.qnext.media.library.ext.JniMediaLibrary;
import com.qnext.media.library.ext.TunesMediaLibrary;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.common.data.ServiceDefaults;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;
import qnext.external.services.jukebox.client.session.ClientSession;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.lib.media.MediaSong;

/**
 *  This class implements interface of scanning and importing external media libraries
 *  into the internal media library service. Both ITunes and Windows Media Player
 *  are supported together with the playlists.
 */
public class MediaLibraryScanner
{
    // Server settings
    private ServiceSettings settings;

    // Access to playlists
	private PlaylistClient client;

	/**
	 * Constructor
     * @param settings Server settings
	 */
	public MediaLibraryScanner(ServiceSettings settings) {
		this.settings = settings;
	}
    
	/**
	 * Set access to the client side of the Jukebox service
     * @param client Reference to the client accessor
	 */
	public void setClient(PlaylistClient client) {
		this.client = client;
	}

    /**
     * Scan external library and both print and collect
     * all song locations with matching names in library records
     */
	public void queryLibraries(LibraryQuery visitor) {
		runLibraries(visitor, true);
	}

    /**
     * Scan external library and both import all matching tracks
     * and store everything in the internal service playlists
     */
	public void importLibraries(LibraryQuery visitor) {
		runLibraries(visitor, false);
	}

	/**
	 * Detects available external libraries
	 * @return set of available libraries
	 */
	public static Set detectLibraries() {
		Set availableLibraries = new HashSet();

		// Check iTunes
		ITunesSongCollector isc = new ITunesSongCollector();
		isc.setSkipExisting(true);
		TunesMediaLibrary tml = new TunesMediaLibrary(isc);
		tml.start();

		// allFilesMissing starts true and is only cleared by acceptFile when it sees an existing
		// audio file.
		if (!isc.allFilesMissing) {
			availableLibraries.add(ITUNES_NAME);
		}

		// Check WMP
		JniMediaLibrary jml = JniMediaLibrary.getDefault();
		if (jml.isLibraryNativeAvailable()) {
			boolean missing = true;
			// One collector serves every WMP library, so its allFilesMissing flag carries over
			// from one library to the next.
			SongFileCollector sfc = new SongFileCollector();
			sfc.setSkipExisting(true);
			String[] libraries = jml.getLibraryList();
			for (int i = 0; i < libraries.length; ++i) {
				String libName = libraries[i];

				// Check track
				jml.getSongs(libName, null, sfc);
				missing = sfc.allFilesMissing;

				// Check playlists
				if (missing) {
					PlaylistNameCollector npc = new PlaylistNameCollector();

					Set playlists = new HashSet();
					npc.names = playlists;
					jml.getPlaylists(libName, npc);
					for (Iterator plit = playlists.iterator(); plit.hasNext();) {
						jml.getSongs(libName, (String) plit.next(), sfc);
						missing = sfc.allFilesMissing;

						if (!missing)
							break;
					}
				}

				if (!missing)
					availableLibraries.add(WMP_NAME);
			}
		}
		
		return availableLibraries; 
	}

    /**
     * Query or import all external libraries
     * @param visitor   Collects all tracks for query or imports it for import
     * @param browsing  Choice if create playlists for import
     */
	protected void runLibraries(LibraryQuery visitor, boolean browsing) {
		// Process external libraries
		if (settings.isItunesEnabled()) {
			// When browsing is true this is a query only: missing files are still looked up and no
			// playlists are written.
			scanItunes(visitor, browsing);
		}

		if (settings.isWmpEnabled()) {
			scanWmp(visitor, browsing);
		}
	}

    /**
     * Scan external library and both import all matching tracks
     * and store everything in the internal service playlists
     * First creates all locations with matching names and collects playlists
     */
	protected void scanWmp(LibraryQuery visitor, boolean browsing) {
		JniMediaLibrary jml = JniMediaLibrary.getDefault();
		if (!jml.isLibraryNativeAvailable())
			return;

		// Prepare parameters
		PlaylistNameCollector npc = new PlaylistNameCollector();
		SongFileCollector sfc = new SongFileCollector();
		sfc.setIncludeMissing(browsing);
		sfc.setSongLookup(visitor);

		String []libraries = jml.getLibraryList();
		for (int i = 0; i < libraries.length; ++i) {
			String libName = libraries[i];
			// This whole-library pass runs before this library's playlist map is attached, so it
			// only feeds the visitor. Playlist membership is recorded by the passes below.
			jml.getSongs(libName, null, sfc);

			Set playlistNames = new HashSet();
			npc.names = playlistNames;
			jml.getPlaylists(libName, npc);

			Map playlists = new HashMap();
			sfc.tracksByPlaylist = playlists;
			for (Iterator it = playlistNames.iterator(); it.hasNext();) {
				// Must be set before getSongs, because addItem files each track under
				// currentPlaylist.
				sfc.currentPlaylist = (String) it.next();
				jml.getSongs(libName, sfc.currentPlaylist, sfc);
			}
			
			// WMP playlist entries already hold MediaSong objects, so no index map is passed.
			if (!browsing)
				importPlaylists(playlists, null, WMP_NAME);
		}
	}

	/**
     * Scan external library and both import all matching tracks
     * and store everything in the internal service playlists
     * First creates all locations with matching names and collects playlists
	 */
	protected void scanItunes(LibraryQuery visitor, boolean browsing) {
		Map songs = new HashMap();

		// Prepare parameters
		ITunesSongCollector isc = new ITunesSongCollector();
		isc.setIncludeMissing(browsing);
		isc.setSongLookup(visitor);

		// addSong fills this map keyed by iTunes index. importPlaylists later resolves playlist
		// entries through it.
		isc.tracksByIndex = songs;

		// Run search
		TunesMediaLibrary tml = new TunesMediaLibrary(isc);
		tml.start();

		// Playlist entries are resolved against songs, so they must use the same index values that
		// addSong received.
		if (!browsing)
			importPlaylists(tml.getPlaylists(), songs, ITUNES_NAME);
	}

    /**
     * Removes playlists which belong to external libraries
     * from the internal service
     */
	public void clearLibrary() {
		// Names are gathered in a first pass and removed in a second, so no playlist is removed
		// while the list is being iterated.
		List songLists = new LinkedList();
		List playlists = client.getPlaylists();
		
		// Get external playlists
		for (Iterator it = playlists.iterator(); it.hasNext();) {
			PlaylistItem data = (PlaylistItem) it.next();
			String libName = data.getLibraryName();
			// A non-empty library name marks a playlist that importPlaylists tagged when it added
			// songs to it.
			if ((null != libName) && (0 < libName.length())) {
				songLists.add(data.getPlaylistName());
			}
		}

		// Delete them
		for (Iterator it = songLists.iterator(); it.hasNext();) {
			String listName = (String) it.next();
			client.removePlaylist(listName);
		}
	}

	/**
	 * Adds each external playlist's resolved songs to the internal playlist of the same name.
	 * Entries are MediaSong objects for WMP or keys into songs for iTunes. Null or unresolved
	 * entries are dropped, and a playlist with no resolved songs is not sent at all.
	 */
	protected void importPlaylists(Map playlistNames, Map songs, String libName) {
		for (Iterator it = playlistNames.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();

			String id = ClientSession.getPlaylistId(client, name);
			List mediaLocations = new LinkedList();
			List songRefs = (List) entry.getValue();
			for (Iterator it2 = songRefs.iterator(); it2.hasNext();) {
				MediaSong msd = null;
				Object songRef = it2.next();
				// WindowsMC
				if (songRef instanceof MediaSong)
					msd = (MediaSong) songRef;
				else if (null != songs)
					// iTunes
					msd = (MediaSong) songs.get(songRef);
				if (null != msd)
					mediaLocations.add(msd);
			}
			// Import all found songs
			if (0 < mediaLocations.size()) {
				// clearLibrary later uses this library name tag to find and remove these
				// playlists.
				client.addSongs(id, mediaLocations, ServiceDefaults.getUserCredential(), true).setLibraryName(libName);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Callback implementation to collect library playlists
	 */
	private static class PlaylistNameCollector implements ILibraryCallback {
			/**
			 *  Names of available playlists
			 */
			Set names;

			public boolean addItem(String name, String uri,  String localPath) {
				names.add(name);
				return true;
			}
	}
	/**
	 * Callback implementation to collect WMP song locations
	 */
	private static class SongFileCollector extends FileCollectorBase implements ILibraryCallback {
		/**
		 *  Collection of the song lists and theirs tracks
		 */
		Map tracksByPlaylist;
		/**
		 *  Current playlist name used for visitNode
		 */
		String currentPlaylist;

		public boolean addItem(String name, String uri,  String localPath) {
			// localPath must not be null, since File rejects a null path.
			boolean result = acceptFile(new File(localPath));
			if (null != tracksByPlaylist) {
				List songRefs = (List) tracksByPlaylist.get(currentPlaylist);
				if (null == songRefs) {
					songRefs = new LinkedList();
					tracksByPlaylist.put(currentPlaylist, songRefs);
				}
				// lastSong is null for non-audio, skipped or unmatched files. It is still
				// appended, and importPlaylists drops it.
				songRefs.add(lastSong);
			}
			return result;
		}
	}

	/**
	 * Callback implementation to collect Itunes song locations
	 */
	private static class ITunesSongCollector
		extends FileCollectorBase implements ITunesSongCallback
	{
			/**
			 *  Collection of the songs
			 */
			private Map tracksByIndex;

			public boolean addSong(int index, String tunesUri) {
				boolean result = true;
				File songFile = null;
				try {
					// File(URI) throws IllegalArgumentException for URIs that are not absolute
					// hierarchical file URIs, hence the second catch.
					songFile = new File(new URI(tunesUri));
				} catch (URISyntaxException use) {
					DebugLog.logExceptionWithMessageAndLevel(use, "Can't open " + tunesUri, Level.WARN);
					// A malformed entry is logged and skipped, and it leaves no entry for this
					// index.
					return true;
				} catch (IllegalArgumentException use) {
					DebugLog.logExceptionWithMessageAndLevel(use, "Can't open " + tunesUri, Level.WARN);
					return true;
				}

				result = acceptFile(songFile);
				if (null != tracksByIndex) {
					// The index is autoboxed to Integer, so playlist references must be Integer
					// values to match it. A null lastSong is stored too.
					tracksByIndex.put(index, lastSong);
				}
				
				return result;
			}
	}

	/**
	 * Common class for both WMP and Itunes file collectors
	 */
	private static class FileCollectorBase
	{

		// Hits in the internal media library
		private LibraryQuery songLookup;

		private boolean skipExisting;

		protected boolean allFilesMissing = true;

		protected MediaSong lastSong;

		protected boolean includeMissing;

		/**
		 * Attach instance that will query the Media Library for
		 * Audio files
		 */
		public void setSongLookup(LibraryQuery sl) {
			songLookup = sl;
		}

		public void setSkipExisting(boolean value) {
				skipExisting = value;
		}

		public void setIncludeMissing(boolean value) {
			includeMissing = value;
		}

		/**
		 * Collect audio files for the next playlist
		 */
		public boolean acceptFile(File songFile) {
			// There are two modes. With skipExisting set, this only detects an existing accepted
			// file and returns false on that first hit. Otherwise it looks the file up and always
			// returns true.
			boolean result = MediaLibraryManager.getAudioFilter().accept(songFile);
			// Reset first so that a skipped or rejected file never keeps the previous file's song.
			lastSong = null;

			if (skipExisting) {
				if (result && songFile.exists()) {
					allFilesMissing = false;
					return false; // first hit
				}
			} else {
				if (!result)
					return true;
				if (null != songLookup) {
					// Missing files are looked up only when includeMissing is set, which the scans
					// do while browsing.
					if (includeMissing || songFile.exists())
						lastSong = songLookup.findSong(songFile);
				}
			}

			return true;
		}
	}		

	public static final String WMP_NAME = "WMP";
	public static final String ITUNES_NAME = "iTunes";
	

}
