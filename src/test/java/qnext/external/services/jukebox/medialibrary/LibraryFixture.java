package qnext.external.services.jukebox.medialibrary;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import qnext.external.services.lib.tagio.AudioTagsTest;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.external.services.lib.tagio.TagWriter;
import qnext.services.Launcher;

/**
 * Music folders of tagged MP3 files, and media libraries on them in one account folder under target/.
 */
public final class LibraryFixture {
	private static final TagKeys KEYS = TagKeys.getInstance();
	private static final File ROOT = new File("target/library-fixture").getAbsoluteFile();

	/** The libraries' folder: the account's jukebox folder. */
	public static final File LIBRARIES = new File(ROOT, "account/jukebox");

	private static File song;

	private LibraryFixture() {
	}

	/**
	 * Only the first call wipes ROOT from an earlier run and encodes the song. Being synchronized,
	 * two first calls cannot both wipe it.
	 */
	private static synchronized File song() throws Exception {
		if (null == song) {
			if (ROOT.exists()) {
				try (Stream<java.nio.file.Path> paths = Files.walk(ROOT.toPath())) {
					// Reverse order deletes every file before its directory, because File.delete
					// fails on a directory that is not empty.
					paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			ROOT.mkdirs();
			// Every fixture entry point goes through song() first, so the manager has this folder
			// before any library is created.
			MediaLibraryManager.setParentDirectory(LIBRARIES.getParent());
			song = AudioTagsTest.makeMp3(new File(ROOT, "song.mp3"));
		}
		return song;
	}

	/** A tagged copy of the one encoded song. */
	public static File track(File folder, String name, String title, String artist, String album, String genre) throws Exception {
		File source = song();
		File file = new File(folder, name);
		folder.mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the target exists. A track name is
		// therefore usable once per folder in a run, and so is a music() folder name, since ROOT
		// is only wiped on first use.
		Files.copy(source.toPath(), file.toPath());
		return tag(file, title, artist, album, genre);
	}

	public static File tag(File file, String title, String artist, String album, String genre) throws Exception {
		Map tags = new HashMap();
		tags.put(KEYS.ENCODING_KEY, "MPEG");
		tags.put(KEYS.TITLE_KEY, title);
		tags.put(KEYS.AUTHOR_KEY, artist);
		tags.put(KEYS.ALBUM_KEY, album);
		tags.put(KEYS.GENRE_KEY, genre);
		TagWriter.writeTags(file, tags);
		return file;
	}

	/** A folder named so of four tracks (three jazz, one rock) and a text file. */
	public static File music(String name) throws Exception {
		File folder = new File(ROOT, name);
		File jazz = new File(folder, "jazz");
		track(jazz, "blue.mp3", "Blue Train", "John Coltrane", "Blue Train", "Jazz");
		track(jazz, "moment.mp3", "Moment's Notice", "John Coltrane", "Blue Train", "Jazz");
		track(jazz, "sowhat.mp3", "So What", "Miles Davis", "Kind of Blue", "Jazz");
		track(new File(folder, "rock"), "paint.mp3", "Paint It Black", "The Rolling Stones", "Aftermath", "Rock");
		Files.write(new File(jazz, "notes.txt").toPath(), "not audio".getBytes());
		return folder;
	}

	public static File folder(String name) throws Exception {
		song();
		File folder = new File(ROOT, name);
		folder.mkdirs();
		return folder;
	}

	/**
	 * An account folder whose Jukebox zone keeps its library under the id (the zone's instance data), so
	 * that the servers of several tests in one run do not share one library.
	 */
	public static File account(String name, String libraryId) throws Exception {
		File folder = folder(name);
		// For id "813" this writes the line "Jukebox=813".
		Files.write(new File(folder, "instance.properties").toPath(), ("Jukebox=" + libraryId + "\n").getBytes());
		return folder;
	}

	/** A port no one listens on now. */
	public static int freePort() throws IOException {
		// The socket closes on return, so the port is only free as of this call; another process
		// may take it before it is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the launcher's server of the account on the port, sharing the music folder, and waits for its first scan. */
	public static Launcher serve(File account, int port, File music) throws Exception {
		return serve(account, port, Collections.singletonList(music.getPath()));
	}

	/** Starts the launcher's server of the account on the port, sharing the folders given (none: those stored), and waits for its first scan. */
	public static Launcher serve(File account, int port, List<String> folders) throws Exception {
		Launcher launcher = Launcher.server(account, port, folders);
		// Polls with no time limit until the search data reports 4 items with no "updating" after
		// that. It suits only folders of four tracks, like those of music().
		while (!launcher.getService().getContentSearchData().matches(".*items: 4(?!.*updating).*")) {
			Thread.sleep(100);
		}
		return launcher;
	}

	/** Opens a library on the folder and waits for its first scan. */
	public static MediaLibrary open(String id, File folder) throws Exception {
		song();
		MediaLibrary library = MediaLibraryManager.createLibrary(id, MediaLibraryManager.NO_TIME_LIMIT,
				Collections.singletonList(folder), null, true);
		library.load();
		scan(library, true);
		return library;
	}

	public static void scan(MediaLibrary library, boolean enable) throws Exception {
		// The listener is added before the scan starts so that a scan finishing at once still
		// counts down.
		final CountDownLatch done = new CountDownLatch(1);
		TaskCallback callback = new TaskCallback() {
			public void onComplete(boolean res) {
				done.countDown();
			}
		};
		library.addListener(callback);
		if (enable) {
			library.enable();
		} else {
			library.refresh();
		}
		// Fails after 30 seconds; the listener is then left registered.
		assertTrue("scan finished", done.await(30, TimeUnit.SECONDS));
		library.removeListener(callback);
	}
}
