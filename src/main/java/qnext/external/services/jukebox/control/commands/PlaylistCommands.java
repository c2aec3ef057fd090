package qnext.external.services.jukebox.control.commands;

import java.io.File;

import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;

/**
 * Access to the service playlists of the server's media library.
 */
public class PlaylistCommands {
	/**
	 * The playlists of the configured library (the user's library when none is set), kept in
	 * pl&lt;id&gt;.xml of the jukebox folder under the account path, as MediaLibraryManager places them;
	 * null without a server configuration.
	 */
	public static PlaylistClient getPlaylistClient(String accountPath, JukeboxServerConfiguration config) {
		if (null == config) {
			return null;
		}
		Object id = config.getLibraryId();
		if (null == id) {
			id = MediaLibraryManager.getUserLibraryId();
		}
		return new PlaylistClient(new File(new File(accountPath, "jukebox"), "pl" + id + ".xml"));
	}
}
