/*
 * Tests detection and import of an iTunes library. The test writes a small iTunes XML plist,
 * points the itunes.library system property at it, and checks what detectLibraries reports. It
 * then starts a launcher server on an account sharing the fixture music, once with iTunes enabled
 * and once with it disabled, and polls the account's saved playlists until they change.
 */
package qnext.external.services.jukebox.medialibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.jukebox.control.commands.PlaylistCommands;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.services.Launcher;

/**
 * Importing the playlists of an iTunes library (its XML file) as service playlists when the server shares it,
 * and removing them when it no longer does.
 */
public class MediaLibraryScannerTest {

	@Test
	public void detectsImportsAndClearsAnITunesLibrary() throws Exception {
		File music = LibraryFixture.music("itunes-music");
		File folder = LibraryFixture.folder("itunes");
		File xml = new File(folder, "iTunes Music Library.xml");
		File missing = new File(folder, "gone.mp3");
		// The property is restored in finally so that later tests do not read this file.
		System.setProperty("itunes.library", xml.getPath());
		try {
			// A library whose only track is a missing file is not detected, so the set is empty.
			write(xml, new File[] { missing }, "");
			assertEquals("only missing files", Collections.emptySet(), MediaLibraryScanner.detectLibraries());

			// Tracks 1 to 4 are blue, sowhat, paint and the missing file; the Master playlist
			// Library has all four, Jazz has 1, 2 and 4, and Rock has 3.
			write(xml, new File[] { new File(music, "jazz/blue.mp3"), new File(music, "jazz/sowhat.mp3"), new File(music, "rock/paint.mp3"), missing },
					list("Library", "<key>Master</key><true/>", 1, 2, 3, 4) + list("Jazz", "", 1, 2, 4) + list("Rock", "", 3));
			assertEquals(Collections.singleton(MediaLibraryScanner.ITUNES_NAME), MediaLibraryScanner.detectLibraries());

			// a server sharing the iTunes library imports its playlists after the scan; once it no longer shares it they go
			File account = LibraryFixture.account("itunes-account", "813");
			// Library id 813 gives this account its own library, apart from the other tests'
			// servers.
			String imported = serve(account, music, true);
			// Only Jazz and Rock are expected, with library name iTunes; Library is not imported,
			// and Jazz has two songs because track 4's file does not exist.
			assertTrue(imported, imported.matches("\\[Jazz iTunes \\[\\d+, \\d+\\], Rock iTunes \\[\\d+\\]\\]"));
			// With iTunes disabled on the same account, the imported playlists are gone.
			assertEquals("[]", serve(account, music, false));
		} finally {
			System.clearProperty("itunes.library");
		}
	}

	/** Starts the account's server on the music, sharing the iTunes library or not; its playlists once they change. */
	private static String serve(File account, File music, boolean itunes) throws Exception {
		JukeboxServerConfiguration config = new JukeboxServerConfiguration();
		JukeboxServerConfiguration.prepare(config);
		config.getSharedPlaylists().add(music.getPath());
		config.getServiceSettings().setItunesEnabled(itunes);
		// Writes the server configuration and its client configuration as server.xml and
		// configuration.xml in the account folder; the launcher below is started with an empty
		// folder list.
		for (Object[] stored : new Object[][] { { "server.xml", config }, { "configuration.xml", config.getClientConfiguration() } }) {
			try (XMLEncoder out = new XMLEncoder(new FileOutputStream(new File(account, (String) stored[0])))) {
				out.writeObject(stored[1]);
			}
		}
		// The description is taken before the server starts so the loop can tell when the
		// playlists change.
		String before = describe(PlaylistCommands.getPlaylistClient(account.getPath(), config));
		Launcher launcher = Launcher.server(account, LibraryFixture.freePort(), Collections.emptyList());
		try {
			String now = before;
			// Polls up to 100 times at 100 ms, about 10 seconds, and returns the last description
			// even if nothing changed.
			for (int i = 0; i < 100 && now.equals(before); i++) {
				Thread.sleep(100);
				now = describe(PlaylistCommands.getPlaylistClient(account.getPath(), config));
			}
			return now;
		} finally {
			// Closing in finally stops the server even when polling throws, so the second run on
			// the same account starts fresh.
			launcher.close();
		}
	}

	private static String describe(PlaylistClient playlists) {
		List lists = new ArrayList();
		for (Iterator it = playlists.getPlaylists().iterator(); it.hasNext();) {
			PlaylistItem item = (PlaylistItem) it.next();
			// Each playlist is shown as name, library name and song list, for example "Rock iTunes
			// [57]".
			lists.add(item.getName() + " " + item.getLibraryName() + " " + item.getSongs());
		}
		return lists.toString();
	}

	/**
	 * Builds one plist playlist dict; flags is inserted as raw XML between the name and the items,
	 * as the Master key is.
	 */
	private static String list(String name, String flags, int... ids) {
		StringBuilder items = new StringBuilder();
		for (int id : ids) {
			items.append("<dict><key>Track ID</key><integer>").append(id).append("</integer></dict>");
		}
		return "<dict><key>Name</key><string>" + name + "</string>" + flags + "<key>Playlist Items</key><array>" + items + "</array></dict>";
	}

	/** An iTunes library file: the files as tracks 1, 2, ... (Location as iTunes writes it), and the playlists. */
	private static void write(File xml, File[] files, String playlists) throws Exception {
		StringBuilder tracks = new StringBuilder();
		for (int i = 0; i < files.length; i++) {
			tracks.append("<key>").append(i + 1).append("</key><dict><key>Track ID</key><integer>").append(i + 1)
					.append("</integer><key>Location</key><string>").append(files[i].toURI().toString().replace("file:/", "file://localhost/"))
					.append("</string></dict>");
		}
		// Wraps the tracks dict and the playlists array in a plist document and writes it as
		// UTF-8.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
				+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\"><dict><key>Tracks</key><dict>" + tracks
				+ "</dict><key>Playlists</key><array>" + playlists + "</array></dict></plist>").getBytes(StandardCharsets.UTF_8));
	}
}
