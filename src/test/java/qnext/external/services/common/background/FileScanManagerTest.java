/*
 * Builds a small folder tree under target, runs a FileScanManager over it with a Recorder
 * listener, and checks the events of successive passes, name searches, saving and loading the
 * index, and that saving fails once closed. Recorder turns each event into a string in a blocking
 * queue, with "end" after each pass, so the test thread waits for a pass rather than sleeping.
 */
package qnext.external.services.common.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;

import com.qnext.filescan.FileEntry;

/**
 * A background scan of a folder: the files it reports on each pass, and searches of its index.
 */
public class FileScanManagerTest {
	/**
	 * Indexed by the event type: 0 changed, 1 added, 2 removed.
	 */
	private static final String[] EVENTS = { "changed", "added", "removed" };

	/** Records "added a.mp3" and the like, and "end" after each pass. */
	private static final class Recorder extends BackgroundFileListener2 {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		@Override
		protected void onFileEvent(FileEntry entry, int eventType) {
			events.add(EVENTS[eventType] + " " + entry.getName());
		}

		@Override
		public void scanEnding() {
			super.scanEnding();
			events.add("end");
		}

		/**
		 * A TreeSet makes the order of events within a pass irrelevant; poll gives null after 5
		 * seconds, which fails the assertion instead of hanging the test.
		 */
		Set<String> nextPass() throws InterruptedException {
			Set<String> pass = new TreeSet<String>();
			// pass.add runs only after the check, so "end" never enters the set.
			for (String e; !"end".equals(e = events.poll(5, TimeUnit.SECONDS)); pass.add(e)) {
				assertNotNull("no pass ended", e);
			}
			return pass;
		}
	}

	@Test
	public void reportsAddedChangedAndRemovedFilesAndSearchesThem() throws Exception {
		Path music = new File("target/filescan-test").getAbsoluteFile().toPath();
		if (Files.exists(music)) {
			try (Stream<Path> old = Files.walk(music)) {
				// Reverse order deletes each folder's contents before the folder itself, so every
				// directory is empty when it is deleted.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(music.resolve("jazz"));
		File a = Files.write(music.resolve("a.mp3"), new byte[] { 1 }).toFile();
		File b = Files.write(music.resolve("jazz/b.mp3"), new byte[] { 2 }).toFile();
		// Does not match "*.mp3", so it never shows up in any event.
		Files.write(music.resolve("notes.txt"), new byte[] { 3 });

		Recorder recorder = new Recorder();
		// as the class comment's example: the default flags scan the folders below too
		FileScanManager manager = new FileScanManager(music.toString(), recorder, "*.mp3");
		manager.setDelays(10, 300);
		manager.addFilter(music.toFile());
		manager.start();
		try {
			// The first pass also reports the scanned folder and its subfolder as added.
			assertEquals(new TreeSet<String>(Arrays.asList("added filescan-test", "added jazz", "added a.mp3", "added b.mp3")),
					recorder.nextPass());

			// the scanner now waits 300 ms before its next pass
			assertTrue(a.setLastModified(a.lastModified() + 10000));
			assertTrue(b.delete());
			File c = Files.write(music.resolve("jazz/c.mp3"), new byte[] { 4 }).toFile();
			assertEquals(new TreeSet<String>(Arrays.asList("changed a.mp3", "removed b.mp3", "added c.mp3")),
					recorder.nextPass());
			// A pass that finds nothing new still ends, with no events.
			assertEquals(new TreeSet<String>(), recorder.nextPass());

			// by name: direct children of the folder, or at any depth below it
			assertEquals("[" + a + "]", Arrays.toString(manager.search(music.toFile(), "MP3", FileScanManager.FLAG_IGNORE_CASE)));
			assertEquals("[" + a + ", " + c + "]", Arrays.toString(manager.search(music.toFile(), "mp3", FileScanManager.FLAG_PARENT_DIR)));

			File index = music.resolveSibling("filescan-test.idx").toFile();
			assertTrue(manager.save(null, index));
			// Not started, so only the loaded index can fill it: the folder, jazz, a.mp3 and c.mp3
			// make the four entries.
			FileScanManager loaded = new FileScanManager(music.toString(), new Recorder(), "*.mp3");
			assertTrue(loaded.load(null, index));
			assertEquals(4, loaded.getItemCount());
			assertEquals(c.getPath(), loaded.getEntry(c).getPath());
		} finally {
			manager.close();
		}
		// Once closed, the manager refuses to save.
		assertFalse(manager.save(null, new File("target/filescan-closed.idx")));
	}
}
