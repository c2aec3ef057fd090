package qnext.external.services.jukebox.client.playlist;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;

/**
 * One service playlist: its id, name, song ids and the name of the external library it was imported from.
 */
public class PlaylistItem {
	private final PlaylistClient owner;
	private final Duid id;
	private String name;
	boolean shared;
	private final List songs = new ArrayList();
	private String libraryName;

	PlaylistItem(PlaylistClient owner, Duid id, String name, String libraryName) {
		this.owner = owner;
		this.id = id;
		this.name = name;
		this.libraryName = libraryName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renames the playlist and saves the playlists.
	 */
	public void setName(String name) {
		this.name = name;
		owner.save();
	}

	/**
	 * Whether the playlist is shared with the user's contacts.
	 */
	public boolean isShared() {
		return shared;
	}

	/**
	 * Shares or unshares the playlist and saves the playlists.
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
		owner.save();
	}

	public String getPlaylistName() {
		return getName();
	}

	public Duid getPlaylistId() {
		return id;
	}

	/**
	 * The song ids (Duid), in playing order.
	 */
	public List getSongs() {
		return songs;
	}

	/**
	 * The external library (iTunes, WMP) the playlist was imported from; null for the user's own playlists.
	 */
	public String getLibraryName() {
		return libraryName;
	}

	/**
	 * Labels the playlist with its external library and saves the playlists.
	 */
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
		owner.save();
	}
}
