package qnext.external.services.jukebox.client.session;

import java.util.Iterator;

import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;

/**
 * Session queries of the jukebox client.
 */
public class ClientSession {
	/**
	 * The id of the client's playlist with the name; a new empty playlist is made when there is none.
	 */
	public static String getPlaylistId(PlaylistClient client, String name) {
		for (Iterator it = client.getPlaylists().iterator(); it.hasNext();) {
			PlaylistItem item = (PlaylistItem) it.next();
			if (item.getName().equals(name)) {
				return item.getPlaylistId().toString();
			}
		}
		return client.addPlaylist(name).getPlaylistId().toString();
	}
}
