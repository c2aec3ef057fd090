package qnext.external.services.jukebox.client.playlist;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.medialibrary.SongSource;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The service playlists of one media library, kept in its file pl&lt;id&gt;.xml:
 * &lt;playlists&gt;&lt;playlist id name [library]&gt;&lt;song id/&gt;...&lt;/playlist&gt;...&lt;/playlists&gt;.
 * Playlist ids come from the library's id space (SongSource). Every change is saved at once.
 */
public class PlaylistClient {
	private final File file;
	private final List items = new ArrayList();

	/**
	 * Reads the playlists of the file; none when the file does not exist or cannot be read.
	 */
	public PlaylistClient(File file) {
		this.file = file;
		if (file.exists()) {
			try {
				NodeList lists = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("playlist");
				for (int i = 0; i < lists.getLength(); i++) {
					Element list = (Element) lists.item(i);
					String library = list.getAttribute("library");
					PlaylistItem item = new PlaylistItem(this, Duid.fromString(list.getAttribute("id")), list.getAttribute("name"), library.length() == 0 ? null : library);
					NodeList songs = list.getElementsByTagName("song");
					for (int j = 0; j < songs.getLength(); j++) {
						item.getSongs().add(Duid.fromString(((Element) songs.item(j)).getAttribute("id")));
					}
					item.shared = "true".equals(list.getAttribute("shared"));
					SongSource.seed(item.getPlaylistId().longValue());
					items.add(item);
				}
			} catch (Exception ex) {
				DebugLog.logExceptionWithMessage(ex, "Can't read the playlists " + file);
				items.clear();
			}
		}
	}

	/**
	 * The playlists (PlaylistItem), as a copy.
	 */
	public List getItems() {
		return new ArrayList(items);
	}

	public List getPlaylists() {
		return getItems();
	}

	/**
	 * A new empty playlist with the name, saved.
	 */
	public PlaylistItem addPlaylist(String name) {
		PlaylistItem item = new PlaylistItem(this, Duid.fromString(new SongSource().nextId().toString()), name, null);
		items.add(item);
		save();
		return item;
	}

	/**
	 * Adds the songs (MediaSong, whose text is its id) to the playlist with the id, after its songs or in
	 * their place, and saves. The credential is the user's; the file is the account's own so it is not checked.
	 */
	public PlaylistItem addSongs(String playlistId, List songs, Object credential, boolean append) {
		Duid id = Duid.fromString(playlistId);
		for (Iterator it = items.iterator(); it.hasNext();) {
			PlaylistItem item = (PlaylistItem) it.next();
			if (item.getPlaylistId().equals(id)) {
				if (!append) {
					item.getSongs().clear();
				}
				for (Iterator songIt = songs.iterator(); songIt.hasNext();) {
					item.getSongs().add(Duid.fromString(songIt.next().toString()));
				}
				save();
				return item;
			}
		}
		throw new IllegalArgumentException("No playlist " + playlistId);
	}

	/**
	 * Removes the playlists with the name and saves.
	 */
	public void removePlaylist(String name) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			if (((PlaylistItem) it.next()).getName().equals(name)) {
				it.remove();
			}
		}
		save();
	}

	/**
	 * The playlist with the id; null if there is none.
	 */
	public PlaylistItem find(Duid id) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			PlaylistItem item = (PlaylistItem) it.next();
			if (item.getPlaylistId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes the playlist and saves.
	 */
	public void remove(PlaylistItem item) {
		items.remove(item);
		save();
	}

	public void save() {
		Element root = XmlUtil.createElement("playlists");
		for (Iterator it = items.iterator(); it.hasNext();) {
			PlaylistItem item = (PlaylistItem) it.next();
			Element list = XmlUtil.addChild(root, "playlist");
			list.setAttribute("id", item.getPlaylistId().toString());
			list.setAttribute("name", item.getName());
			if (item.isShared()) {
				list.setAttribute("shared", "true");
			}
			if (null != item.getLibraryName()) {
				list.setAttribute("library", item.getLibraryName());
			}
			for (Iterator songIt = item.getSongs().iterator(); songIt.hasNext();) {
				XmlUtil.addChild(list, "song").setAttribute("id", songIt.next().toString());
			}
		}
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), XmlUtil.documentToString(root.getOwnerDocument(), true).getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			DebugLog.logExceptionWithMessage(ex, "Can't save the playlists " + file);
		}
	}
}
