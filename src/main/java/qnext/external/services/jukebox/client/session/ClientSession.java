package qnext.external.services.jukebox.client.session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;

/**
 * Session queries of the jukebox client: the selection of the list shown and the track counts of the
 * categories read.
 */
public class ClientSession {
	private final Map trackCounts = new HashMap();
	private Duid selectedDuid;
	private String selectedTitle;
	private int selectionCount;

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

	/** The number of tracks of a category; 0 if not read. */
	public synchronized int getTrackCount(Duid duid) {
		Integer count = (Integer) trackCounts.get(duid);
		return null == count ? 0 : count.intValue();
	}

	public synchronized void setTrackCount(Duid duid, int count) {
		trackCounts.put(duid, Integer.valueOf(count));
	}

	/** Keeps the selection: its lead item and the number of rows selected. */
	public synchronized void setSelection(Duid duid, String title, int count) {
		selectedDuid = duid;
		selectedTitle = title;
		selectionCount = count;
	}

	public synchronized Duid getSelectedDuid() {
		return selectedDuid;
	}

	public synchronized String getSelectedTitle() {
		return selectedTitle;
	}

	public synchronized int getSelectionCount() {
		return selectionCount;
	}
}
