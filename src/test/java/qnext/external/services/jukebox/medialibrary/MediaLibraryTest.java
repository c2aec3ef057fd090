/*
 * Tests MediaLibrary on fixture music folders, each test opening its own library id and deleting
 * it in finally. The tests cover browsing the genre, artist and album tree; search; shared and
 * favourite filtering; rescanning after files change; reopening from the stored HSQLDB database;
 * removing the files of libraries that are neither open nor registered; and the SQL trace log.
 * Helpers index items by name and turn song ids into sorted titles, so the checks do not depend on
 * library order.
 */
package qnext.external.services.jukebox.medialibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static qnext.external.services.jukebox.medialibrary.LibraryFixture.music;
import static qnext.external.services.jukebox.medialibrary.LibraryFixture.open;
import static qnext.external.services.jukebox.medialibrary.LibraryFixture.scan;
import static qnext.external.services.jukebox.medialibrary.LibraryFixture.tag;
import static qnext.external.services.jukebox.medialibrary.LibraryFixture.track;

import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.TagKeys;

public class MediaLibraryTest {
	private static final TagKeys KEYS = TagKeys.getInstance();

	/**
	 * If two items share a name, the later one replaces the earlier in the map.
	 */
	static Map<String, LibraryItem> byName(Collection items) {
		Map<String, LibraryItem> result = new HashMap<String, LibraryItem>();
		for (Iterator it = items.iterator(); it.hasNext();) {
			LibraryItem item = (LibraryItem) it.next();
			result.put(item.getName(), item);
		}
		return result;
	}

	/**
	 * Titles are sorted so the comparisons do not depend on the order the library returns.
	 */
	static List<String> titles(MediaLibrary library, Collection ids) {
		List<String> result = new ArrayList<String>();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			result.add((String) library.getMetadata((MediaSong) it.next()).getProperty(KEYS.TITLE_KEY));
		}
		Collections.sort(result);
		return result;
	}

	@Test
	public void buildsBrowsesAndSearchesTheFolders() throws Exception {
		File folder = music("browse");
		MediaLibrary library = open("101", folder);
		try {
			// The folder has four tracks and notes.txt, so the text file is not counted.
			assertEquals(4, library.getItemCount());
			Map<String, LibraryItem> mains = byName(library.getChildren(null));
			// The root has three category nodes, album, author and genre.
			assertEquals(Arrays.asList("album", "author", "genre"), sorted(mains.keySet()));

			Map<String, LibraryItem> genres = byName(library.getChildren(mains.get("genre").getId()));
			assertEquals(Arrays.asList("Jazz", "Rock"), sorted(genres.keySet()));
			// A genre's id is the key passed to getChildren for its artists and to getTracks for
			// its songs.
			MediaSong jazz = genres.get("Jazz").getId();
			Map<String, LibraryItem> artists = byName(library.getChildren(jazz));
			assertEquals(Arrays.asList("John Coltrane", "Miles Davis"), sorted(artists.keySet()));
			Map<String, LibraryItem> albums = byName(library.getChildren(artists.get("John Coltrane").getId()));
			assertEquals(Arrays.asList("Blue Train"), sorted(albums.keySet()));
			assertEquals(Arrays.asList("Blue Train", "Moment's Notice", "So What"), titles(library, library.getTracks(jazz)));

			List mainName = new ArrayList();
			// buildItem also fills the passed list with the main category, here genre.
			assertEquals("Jazz", library.buildItem(jazz, mainName).getName());
			assertEquals("genre", mainName.get(0));

			MediaSong train = (MediaSong) library.getTracks(albums.get("Blue Train").getId()).iterator().next();
			LibraryNode node = library.getMetadata(train);
			assertEquals("John Coltrane", node.getProperty(KEYS.AUTHOR_KEY));
			// The stored duration is a Long value.
			assertTrue(((Long) node.getProperty(KEYS.DURATION_KEY)).longValue() > 900000);
			assertTrue(library.getFileFor(train).getPath().endsWith(".mp3"));

			// Search ignores case and also matches albums: "BLUE" finds both Blue Train tracks and
			// So What, whose album is Kind of Blue.
			assertEquals(Arrays.asList("Blue Train", "Moment's Notice", "So What"), titles(library, library.searchItems(null, "BLUE")));
			// "rolling" matches only through the artist name.
			assertEquals(Arrays.asList("Paint It Black"), titles(library, library.searchItems(null, "rolling")));
			// Limited to the Miles Davis node, "blue" finds only So What.
			assertEquals(Arrays.asList("So What"), titles(library, library.searchItems(artists.get("Miles Davis").getId(), "blue")));
		} finally {
			library.delete();
		}
	}

	static List<String> sorted(Collection<String> names) {
		List<String> list = new ArrayList<String>(names);
		Collections.sort(list);
		return list;
	}

	@Test
	public void sharedAndFavouriteFlagsFilterTheTracks() throws Exception {
		MediaLibrary library = open("102", music("flags"));
		try {
			List tracks = new ArrayList(library.getTracks(null));
			MediaSong shared = (MediaSong) tracks.get(0);
			MediaSong favourite = (MediaSong) tracks.get(1);
			// Both tracks are marked, and only the second is made a favourite.
			library.markItem(shared, true);
			library.markItem(favourite, true);
			library.setFavorite(favourite, true);
			// true with null returns all marked tracks, TRUE only the favourites, and FALSE the
			// marked tracks that are not favourites.
			assertEquals(sorted(names(shared, favourite)), sorted(names(library.filterItems(true, null).toArray())));
			assertEquals(Arrays.asList(favourite.toString()), names(library.filterItems(true, Boolean.TRUE).toArray()));
			assertEquals(Arrays.asList(shared.toString()), names(library.filterItems(true, Boolean.FALSE).toArray()));
			// The two unmarked tracks out of four are what false with null returns.
			assertEquals(2, library.filterItems(false, null).size());
		} finally {
			library.delete();
		}
	}

	static List<String> names(Object... ids) {
		List<String> result = new ArrayList<String>();
		for (Object id : ids) {
			result.add(id.toString());
		}
		return result;
	}

	@Test
	public void rescanReplacesChangedAddsNewAndRemovesGoneFiles() throws Exception {
		File folder = music("rescan");
		MediaLibrary library = open("103", folder);
		try {
			File jazz = new File(folder, "jazz");
			// Setting the time 5 seconds ahead makes the file's modification time differ from the
			// one scanned, so the rescan re-reads its tags.
			tag(new File(jazz, "blue.mp3"), "Blue Train (take 2)", "John Coltrane", "Blue Train", "Jazz")
					.setLastModified(System.currentTimeMillis() + 5000);
			track(jazz, "freddie.mp3", "Freddie Freeloader", "Miles Davis", "Kind of Blue", "Jazz");
			assertTrue(new File(folder, "rock/paint.mp3").delete());
			// false makes scan call refresh instead of enable.
			scan(library, false);

			// The count stays at 4: one file removed and one added.
			assertEquals(4, library.getItemCount());
			assertEquals(Arrays.asList("Blue Train (take 2)", "Freddie Freeloader", "Moment's Notice", "So What"),
					titles(library, library.getTracks(null)));
			Map<String, LibraryItem> mains = byName(library.getChildren(null));
			// Removing the only Rock track also removes its genre, album and artist nodes.
			assertEquals(Arrays.asList("Jazz"), sorted(byName(library.getChildren(mains.get("genre").getId())).keySet()));
			assertFalse(byName(library.getChildren(mains.get("album").getId())).containsKey("Aftermath"));
			assertFalse(byName(library.getChildren(mains.get("author").getId())).containsKey("The Rolling Stones"));
		} finally {
			library.delete();
		}
	}

	@Test
	public void reopensFromDiskWithItsContentAndNewIdsAboveTheStoredOnes() throws Exception {
		File folder = music("reopen");
		MediaLibrary library = open("104", folder);
		List<String> before = titles(library, library.getTracks(null));
		library.clear();
		// a row whose uid is far above any given so far in this run
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(LibraryFixture.LIBRARIES, "ml104") + ";shutdown=true", "SA", "");
		conn.createStatement().execute("INSERT INTO categories (uid, name, type, parent_uid) VALUES (1000000000, 'spare', 0, NULL)");
		conn.close();

		// Recreating the library with id 104 and calling load reads the stored content back
		// without a scan.
		library = MediaLibraryManager.createLibrary("104", MediaLibraryManager.NO_TIME_LIMIT,
				Collections.singletonList(folder), null, true);
		library.load();
		try {
			assertEquals(before, titles(library, library.getTracks(null)));
			File added = track(new File(folder, "rock"), "angie.mp3", "Angie", "The Rolling Stones", "Goats Head Soup", "Rock");
			MediaSong id = library.addFile(added, false);
			// The new id must exceed the inserted uid 1000000000, so new ids follow the highest
			// one stored.
			assertTrue(id.toString(), Long.parseLong(id.toString()) > 1000000000L);
			// Five items: the four stored tracks plus Angie.
			assertEquals(5, library.getItemCount());
			assertEquals("Angie", library.getMetadata(id).getProperty(KEYS.TITLE_KEY));
		} finally {
			library.delete();
		}
	}

	@Test
	public void cleanupDeletesFilesOfNoOpenOrRegisteredLibrary() throws Exception {
		MediaLibrary open = open("105", LibraryFixture.folder("cleanup"));
		MediaLibrary registered = MediaLibraryManager.createLibrary("106", MediaLibraryManager.NO_TIME_LIMIT,
				Collections.EMPTY_LIST, null, true);
		// Library 106 is registered but never loaded or scanned.
		MediaLibraryManager.registerLibraryId(registered);
		File dir = LibraryFixture.LIBRARIES;
		// The ml and pl files for 106 belong to the registered library, while all 999 files belong
		// to no library.
		File[] files = { new File(dir, "ml106.script"), new File(dir, "pl106.xml"), new File(dir, "ml999.script"),
				new File(dir, "pl999.xml"), new File(dir, "mlGlobal999.data") };
		for (File file : files) {
			Files.write(file.toPath(), new byte[1]);
		}
		try {
			// The cleanup method is private and static, so it is found and called through
			// reflection with a null target.
			Method clean = MediaLibraryManager.class.getDeclaredMethod("cleanUnusedFiles");
			clean.setAccessible(true);
			clean.invoke(null);
			// The open library's script and the registered library's files stay, and every 999
			// file, mlGlobal999.data included, is deleted.
			assertTrue(new File(dir, "ml105.script").exists());
			assertTrue(files[0].exists() && files[1].exists());
			assertFalse(files[2].exists() || files[3].exists() || files[4].exists());
		} finally {
			MediaLibraryManager.unregisterLibraryId(registered);
			open.delete();
		}
	}

	@Test
	public void tracingWritesTheSqlOfTheLibrary() throws Exception {
		MediaLibrary library = open("107", music("trace"));
		library.clear();
		try {
			// The trace file ml107.logger must hold both the description of an insert and the SQL
			// statement itself.
			String trace = new String(Files.readAllBytes(new File(LibraryFixture.LIBRARIES, "ml107.logger").toPath()));
			assertTrue(trace, trace.contains("INSERT in RESOURCES TABLE") && trace.contains("INSERT INTO resources"));
		} finally {
			library.delete();
		}
	}
}
