package qnext.external.services.jukebox.core.library;

import java.util.List;

import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.control.commands.PlaylistCommands;
import qnext.external.services.jukebox.medialibrary.LibraryQuery;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.medialibrary.MediaLibraryScanner;
import qnext.external.services.jukebox.medialibrary.TaskCallback;
import qnext.external.services.jukebox.service.JukeboxSession;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;

/**
 * Opens the media library a session shares, in the account's folder, and keeps it scanning its folders;
 * after each scan the shared iTunes / Windows Media Player playlists are imported and the session is told
 * to load its playlists again.
 */
public class JukeboxLibraryController
{
	private final JukeboxSession.SessionConfig	config;
	private final String						accountPath;
	private MediaLibrary						library;

	public JukeboxLibraryController(JukeboxSession.SessionConfig config, String accountPath)
	{
		this.config = config;
		this.accountPath = accountPath;
	}

	/**
	 * @param libraryId the id of the library's files
	 * @param shared the shared folders and playlist files (File or path)
	 * @param settings what is shared
	 * @param cacheLifetime the time between two scans, ms
	 */
	public void initialize(Object libraryId, List shared, ServiceSettings settings, long cacheLifetime)
	{
		MediaLibraryManager.setParentDirectory(accountPath);

		library = MediaLibraryManager.createLibrary(libraryId, cacheLifetime, shared, settings, true);
		library.addListener(new TaskCallback() {
			public void onComplete(boolean res) { importLibraries(settings); config.getListener().reloadSharedPlaylists(); }
		});
		library.load();
		library.enable();
	}

	public MediaLibrary getLibrary() { return library; }

	/**
	 * The playlists of the iTunes and Windows Media Player libraries the settings share become service
	 * playlists again (those imported before are cleared first).
	 */
	private void importLibraries(ServiceSettings settings)
	{
		PlaylistClient playlists = PlaylistCommands.getPlaylistClient(accountPath, config.getServerConfig());
		if (null != settings && null != playlists && library instanceof LibraryQuery)
		{
			MediaLibraryScanner scanner = new MediaLibraryScanner(settings);
			scanner.setClient(playlists);
			scanner.clearLibrary();
			scanner.importLibraries((LibraryQuery) library);
		}
	}

	/**
	 * Deletes the library's files: the service is deleted.
	 */
	public void release()
	{
		if (null != library) library.delete();
	}

	/**
	 * Saves and closes the library.
	 */
	public void close()
	{
		if (null != library)
		{
			library.save();
			library.clear();
		}
	}
}
