/*
 * Tests the playlist clients that getPlaylistClient builds on a temporary account folder.
 * Playlists are saved per library id in jukebox/pl<id>.xml, and a fresh client reads them back
 * with their songs and library name. Songs can be appended or replaced, and playlists can be
 * removed by name. A null configuration yields no client.
 */
package qnext.external.services.jukebox.control.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.jukebox.client.session.ClientSession;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;

public class PlaylistCommandsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static JukeboxServerConfiguration library(Object id) {
		JukeboxServerConfiguration config = new JukeboxServerConfiguration();
		// The library id is taken as a plain Object; the tests pass strings such as "42".
		config.setLibraryId(id);
		return config;
	}

	@Test
	public void readsTheSavedPlaylistsOfTheLibraryWithTheirSongs() {
		String account = tmp.getRoot().getPath();
		PlaylistClient client = PlaylistCommands.getPlaylistClient(account, library("42"));
		// The first call for a name creates the playlist; the second call for "Road" returns the
		// same id, which is why all three songs end up in one playlist.
		String id = ClientSession.getPlaylistId(client, "Road");
		// true appends the songs; the library name set on the returned value is saved with the
		// playlist and read back later.
		client.addSongs(id, Arrays.asList(new SongKey(11), new SongKey(12)), null, true).setLibraryName("iTunes");
		client.addSongs(ClientSession.getPlaylistId(client, "Road"), Arrays.asList(new SongKey(13)), null, true);

		// The file name is built from the library id, so library 42 stores its playlists in
		// pl42.xml.
		assertTrue(new File(account, "jukebox/pl42.xml").isFile());
		// A new client reads the playlists from disk, so this checks what was saved, not the first
		// client's memory.
		List items = PlaylistCommands.getPlaylistClient(account, library("42")).getItems();
		assertEquals(1, items.size());
		PlaylistItem item = (PlaylistItem) items.get(0);
		assertEquals("Road", item.getName());
		assertEquals(Duid.fromString(id), item.getPlaylistId());
		// SongKey numbers come back as Duid values in the order they were added: 11, 12, then 13.
		assertEquals(Arrays.asList(new Duid(11), new Duid(12), new Duid(13)), item.getSongs());
		assertEquals("iTunes", item.getLibraryName());
	}

	@Test
	public void removesByNameAndReplacesSongsWhenNotAppending() {
		String account = tmp.getRoot().getPath();
		// With no configuration there is no library id, and no client is built.
		assertNull(PlaylistCommands.getPlaylistClient(account, null));
		PlaylistClient client = PlaylistCommands.getPlaylistClient(account, library("7"));
		assertTrue(client.getItems().isEmpty());

		String a = ClientSession.getPlaylistId(client, "A");
		ClientSession.getPlaylistId(client, "B");
		client.addSongs(a, Arrays.asList(new SongKey(11), new SongKey(12)), null, true);
		// false replaces the playlist's songs, so only song 13 is left in A.
		client.addSongs(a, Arrays.asList(new SongKey(13)), null, false);
		client.removePlaylist("B");

		List items = PlaylistCommands.getPlaylistClient(account, library("7")).getPlaylists();
		assertEquals(1, items.size());
		PlaylistItem item = (PlaylistItem) items.get(0);
		assertEquals("A", item.getPlaylistName());
		assertEquals(Collections.singletonList(new Duid(13)), item.getSongs());
		// A was never given a library name, so it reads back as null.
		assertNull(item.getLibraryName());
	}
}
