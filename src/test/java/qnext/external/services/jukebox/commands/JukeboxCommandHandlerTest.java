/*
 * Tests a command handler against one media library opened on a fixture music folder for the whole
 * class. Tag edit requests rewrite the tags in the audio files and report one id change per edited
 * file, in file order. When the listener sends a cancel, the edit stops after the first file. A
 * track node is filled from the library's metadata. Each test connects the handler to the shared
 * library before it sends requests, and results come back through a queue that idChanges drains.
 */
package qnext.external.services.jukebox.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.jukebox.config.settings.JukeboxSettings;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.media.data.result.IdChangeResult;
import qnext.external.services.jukebox.media.data.result.TagEditCancel;
import qnext.external.services.jukebox.media.data.result.TagEditRequest;
import qnext.external.services.jukebox.media.data.result.TagEditResult;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.lib.tagio.AudioTags;
import qnext.external.services.lib.tagio.TagKeys;

public class JukeboxCommandHandlerTest {
	private static final TagKeys KEYS = TagKeys.getInstance();
	private static File jazz;
	private static MediaLibrary library;
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own handler; the
	 * inner Results class sends its cancels to this same handler.
	 */
	private final JukeboxCommandHandler handler = new JukeboxCommandHandler(new JukeboxSettings(), "peer");

	@BeforeClass
	public static void openLibrary() throws Exception {
		File music = LibraryFixture.music("commands");
		jazz = new File(music, "jazz");
		// Library id 501 keeps this library apart from the other tests' libraries; open returns
		// only after the first scan has finished, so ids and metadata can be read at once.
		library = LibraryFixture.open("501", music);
	}

	@AfterClass
	public static void deleteLibrary() {
		library.delete();
	}

	/** Takes the results of a tag edit; cancels it at the first id change when asked to. */
	class Results implements DataResult.Listener {
		/**
		 * Holds every result the handler reports, in arrival order; idChanges takes them out one
		 * at a time, waiting up to 30 seconds for each.
		 */
		final LinkedBlockingQueue results = new LinkedBlockingQueue();
		final boolean cancel;

		Results(boolean cancel) {
			this.cancel = cancel;
		}

		public void applyUpdate(VersionedItem item, DataResult value) {
			results.add(value);
			if (cancel) {
				// The cancel goes through the same handler with the same item as the request; the
				// cancel test expects only one id change, so the edit stops after its first file.
				handler.applyUpdate(item, new TagEditCancel());
			}
		}

		/** The id changes, up to the outcome, which must say no file failed and whether one changed. */
		List idChanges() throws InterruptedException {
			List changes = new ArrayList();
			Object value;
			// Any value that is not a TagEditResult counts as an id change; the loop stops only
			// when the outcome arrives, and that outcome is then checked.
			while (false == (value = results.poll(30, TimeUnit.SECONDS)) instanceof TagEditResult) {
				changes.add(value);
			}
			assertFalse(((TagEditResult) value).isFailed());
			// The outcome says unchanged exactly when no id change came before it, so an empty
			// list must match an unchanged edit.
			assertEquals(changes.isEmpty(), ((TagEditResult) value).isUnchanged());
			return changes;
		}
	}

	static Duid id(File file) {
		// Reads the id the library holds now; after an edit the same call returns the file's new
		// id, which is how the new ids are checked.
		return (Duid) library.readMetadata(file).getId();
	}

	static Map tags(File file) throws Exception {
		Map tags = new HashMap();
		// Tags come straight from the file on disk, so they show what the edit wrote, apart from
		// what the library stored.
		AudioTags.readTags(file, tags);
		return tags;
	}

	/**
	 * A null value leaves that tag unchanged; in these tests index 1 sets the author, index 2 the
	 * album and index 3 the genre, and index 0 stays null while the title is kept.
	 */
	List edit(String[] values, boolean cancel, File... files) throws Exception {
		handler.setConnector(library);
		Duid[] ids = new Duid[files.length];
		for (int i = 0; i < files.length; i++) {
			ids[i] = id(files[i]);
		}
		Results listener = new Results(cancel);
		// The item is keyed by the first file's id at the current data version; the request
		// carries all the ids and the listener that receives the results.
		handler.applyUpdate(new VersionedItem(TrackNode.COMMAND_TYPE, ids[0], DataSettings.currentVersion()),
				new TagEditRequest(ids, values, listener));
		List changes = listener.idChanges();
		// Change i is matched to file i, so the handler must report changes in the order the files
		// were given, and each new id must equal the id the library now holds.
		for (int i = 0; i < changes.size(); i++) {
			IdChangeResult change = (IdChangeResult) changes.get(i);
			assertEquals(ids[i], change.getOldId());
			assertEquals(id(files[i]), change.getNewId());
		}
		return changes;
	}

	@Test
	public void tagEditWritesTheFilesAndReportsTheNewIds() throws Exception {
		File blue = new File(jazz, "blue.mp3");
		File moment = new File(jazz, "moment.mp3");
		// Two files are edited and nothing is cancelled, so there are two id changes; author and
		// album are set while the genre keeps its fixture value Jazz.
		assertEquals(2, edit(new String[] {null, "Trane", "Blue Train (1957)", null}, false, blue, moment).size());
		for (File file : new File[] {blue, moment}) {
			assertEquals("Trane", tags(file).get(KEYS.AUTHOR_KEY));
			assertEquals("Blue Train (1957)", tags(file).get(KEYS.ALBUM_KEY));
			assertEquals("Jazz", tags(file).get(KEYS.GENRE_KEY));
			assertEquals("Trane", library.readMetadata(file).getProperty(KEYS.AUTHOR_KEY));
		}
		// The title was passed as null, so blue.mp3 keeps its fixture title.
		assertEquals("Blue Train", tags(blue).get(KEYS.TITLE_KEY));
	}

	@Test
	public void cancelStopsTheTagEdit() throws Exception {
		File sowhat = new File(jazz, "sowhat.mp3");
		// paint.mp3 lives in the rock folder next to jazz, and its fixture genre is Rock.
		File paint = new File(new File(jazz.getParentFile(), "rock"), "paint.mp3");
		// Cancelling at the first change leaves one id change: sowhat.mp3 gets the genre Modal and
		// paint.mp3 is never written.
		assertEquals(1, edit(new String[] {null, null, null, "Modal"}, true, sowhat, paint).size());
		assertEquals("Modal", tags(sowhat).get(KEYS.GENRE_KEY));
		assertEquals("Rock", tags(paint).get(KEYS.GENRE_KEY));
	}

	@Test
	public void trackRequestSendsTheTrackValues() throws Exception {
		handler.setConnector(library);
		Duid id = id(new File(jazz, "sowhat.mp3"));
		TrackNode track = new TrackNode(new NodeSpec(id, NodeType.RECEIVER, new DataTree(null)));
		// execute returns true for an id the library knows and fills the track's channels; for id
		// 999999, which is not in the library, it returns false.
		assertTrue(handler.execute(track));
		// The expected duration is taken from the library's stored metadata, not from a fixed
		// number.
		assertEquals(library.getMetadata(track.getKey()).getProperty(KEYS.DURATION_KEY), track.getDurationChannel().getValue());
		assertEquals("Miles Davis", track.getArtistChannel().getValue());
		assertEquals("Kind of Blue", track.getAlbumChannel().getValue());
		assertFalse(handler.execute(new TrackNode(new NodeSpec(new Duid(999999), NodeType.RECEIVER, new DataTree(null)))));
	}
}
