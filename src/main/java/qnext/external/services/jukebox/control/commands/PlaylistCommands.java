package qnext.external.services.jukebox.control.commands;

import java.io.File;
import java.util.Arrays;

import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.jukebox.core.data.command.PlaylistCommand;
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

	/**
	 * Applies a client's playlist command to the playlists (each change is saved).
	 * @return false when the playlist it names is not there
	 */
	public static boolean run(PlaylistClient client, PlaylistCommand command) {
		if (PlaylistCommand.CREATE == command.getAction()) {
			PlaylistItem item = client.addPlaylist(command.getName());
			client.addSongs(item.getPlaylistId().toString(), Arrays.asList(command.getSongs()), null, true);
			return true;
		}
		PlaylistItem item = client.find(command.getPlaylist());
		if (null == item) {
			return false;
		}
		switch (command.getAction()) {
		case PlaylistCommand.RENAME:
			item.setName(command.getName());
			break;
		case PlaylistCommand.ADD:
			client.addSongs(item.getPlaylistId().toString(), Arrays.asList(command.getSongs()), null, true);
			break;
		case PlaylistCommand.REMOVE:
			item.getSongs().removeAll(Arrays.asList(command.getSongs()));
			client.save();
			break;
		case PlaylistCommand.DELETE:
			client.remove(item);
			break;
		default:
			item.setShared(PlaylistCommand.SHARE == command.getAction());
		}
		return true;
	}
}
