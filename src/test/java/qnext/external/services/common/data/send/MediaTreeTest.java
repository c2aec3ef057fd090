/*
 * Answers node requests from a SendNodeSet through a PinTree and checks the media tree a library
 * yields. Catch receives each answer. request asserts the pin is done right after submit, so every
 * answer must arrive within the submit call. The tests browse from the root through categories to
 * tracks and their chunk folders. They also check serialization round trips and refusals, compare
 * the bytes of the quality folders with the source file, and check how DuidVersion orders
 * versions.
 */
package qnext.external.services.common.data.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersion;
import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.pin.UpdatePin;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.lib.core.event.update.UpdateEvent;
import qnext.external.services.lib.tagio.AudioTags;
import qnext.external.services.lib.tagio.TagKeys;

public class MediaTreeTest {
	private static File music;
	private static MediaLibrary library;
	private static SendNodeSet nodes;
	/**
	 * JUnit makes a new instance for each test, so each test gets its own PinTree.
	 */
	private final PinTree tree = new PinTree();

	@BeforeClass
	public static void openLibrary() throws Exception {
		music = LibraryFixture.music("tree");
		library = LibraryFixture.open("201", music);
		nodes = new SendNodeSet(library);
	}

	@AfterClass
	public static void deleteLibrary() {
		library.delete();
	}

	/** A pin that keeps the node it gets. */
	static class Catch extends UpdatePin {
		TreeNode2 node;

		Catch(PinTree tree, SendNodeSet sender) {
			super(tree, sender);
		}

		@Override
		public void onUpdate(UpdateEvent event) {
			node = (TreeNode2) event.getData();
			// Completing the pin is what makes isDone true in request.
			complete(true);
		}
	}

	TreeNode2 request(Duid duid) {
		Catch pin = new Catch(tree, nodes);
		tree.submit(nodes, new NodeRequest(duid, pin, true));
		assertTrue(pin.isDone());
		return pin.node;
	}

	/** The child of a list node whose Name is given. */
	TreeNode2 child(ChildList list, String name) {
		// Requests each child in turn until its Name matches, so the cost grows with the child's
		// position.
		for (int i = 0; i < list.getChildList().getCount(); i++) {
			TreeNode2 node = request(list.getChildList().getDuid(i));
			if (name.equals(((ChildList) node).getProperty().getString("Name"))) {
				return node;
			}
		}
		throw new AssertionError("no child " + name);
	}

	TrackNode track(String title) {
		// Browses from the root through "album" to "Blue Train", then scans that album's tracks by
		// Title.
		NodeIds album = (NodeIds) child((ChildList) child((NodeSettings) request(NodeSettings.ROOT_DUID), "album"), "Blue Train");
		for (int i = 0; i < album.getChildList().getCount(); i++) {
			TrackNode track = (TrackNode) request(album.getChildList().getDuid(i));
			if (title.equals(track.getProperty().getString("Title"))) {
				return track;
			}
		}
		throw new AssertionError("no track " + title);
	}

	@Test
	public void requestsAreAnsweredWithTheNodesOfTheLibrary() {
		NodeSettings root = (NodeSettings) request(NodeSettings.ROOT_DUID);
		assertEquals(3, root.getChildList().getCount());
		NodeIds genres = (NodeIds) child(root, "genre");
		NodeIds jazz = (NodeIds) child(genres, "Jazz");
		assertEquals("genre", jazz.getProperty().getString("CategoryName"));
		int artists = 0;
		int tracks = 0;
		// Jazz's children mix artist nodes and tracks; the counts must come to 2 and 3.
		for (int i = 0; i < jazz.getChildList().getCount(); i++) {
			TreeNode2 node = request(jazz.getChildList().getDuid(i));
			artists += node instanceof NodeIds ? 1 : 0;
			tracks += node instanceof TrackNode ? 1 : 0;
		}
		assertEquals(2, artists);
		assertEquals(3, tracks);

		TrackNode track = track("Moment's Notice");
		assertEquals("John Coltrane", track.getProperty().getString("Artist"));
		assertEquals("moment.mp3", track.getProperty().getString("Name"));
		assertTrue(Long.parseLong(track.getProperty().getString("Duration")) > 900000);
		// A track's first child is a chunk folder, and that folder's children are ChunkNodes.
		TreeNode2 folder = request(track.getChildList().getDuid(0));
		assertTrue(folder instanceof ChunkContainer);
		assertTrue(request(((ChildList) folder).getChildList().getDuid(0)) instanceof ChunkNode);
		// An unknown id is answered with a null node.
		assertNull(request(new Duid(999999999L)));
	}

	@Test
	public void serializedNodesReadBackAndDamagedForeignOrOlderFormsAreRefused() {
		TrackNode track = track("Blue Train");
		byte[] bytes = track.serialize();
		// The copy is read into a receiver node with a DataTree on a null cache and must equal the
		// original, its properties and its second child id.
		TrackNode read = new TrackNode(receiver(track.getDuid()));
		assertTrue(read.deserialize(bytes));
		assertEquals(track, read);
		assertEquals(track.getProperty(), read.getProperty());
		assertEquals(track.getChildList().getDuid(1), read.getChildList().getDuid(1));

		byte[] damaged = bytes.clone();
		// Flipping one bit of the last byte is enough for deserialize to refuse the data.
		damaged[damaged.length - 1] ^= 1;
		assertFalse(new TrackNode(receiver(track.getDuid())).deserialize(damaged));
		// The same bytes are refused by a node of another type.
		assertFalse(new NodeIds(receiver(track.getDuid())).deserialize(bytes));
		TrackNode newer = new TrackNode(receiver(track.getDuid()));
		// A node set to one version past the serialized one refuses the older bytes.
		newer.updateVersion(new DataSettings(Long.parseLong(track.getVersion().toString()) + 1));
		assertFalse(newer.deserialize(bytes));
	}

	static NodeSpec receiver(Duid duid) {
		return new NodeSpec(duid, NodeType.RECEIVER, new DataTree(null));
	}

	/**
	 * Joins the chunks in list order; find must return each chunk's own index.
	 */
	byte[] join(ChunkContainer folder) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < folder.getChildList().getCount(); i++) {
			Duid duid = folder.getChildList().getDuid(i);
			assertEquals(i, folder.getChildList().find(duid));
			byte[] bytes = ((ChunkNode) request(duid)).getBytes();
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}

	@Test
	public void eachQualityFolderListsItsChunksInOrder() throws Exception {
		TrackNode track = track("Moment's Notice");
		assertEquals(3, track.getChildList().getCount());
		// The track has three children, one chunk folder per quality; QualityLevel.toIndex picks
		// each folder's position.
		ChunkContainer full = (ChunkContainer) request(track.getChildList().getDuid(QualityLevel.toIndex(QualityLevel.FULL)));
		ChunkContainer low = (ChunkContainer) request(track.getChildList().getDuid(QualityLevel.toIndex(QualityLevel.LOW)));
		File file = new File(music, "jazz/moment.mp3");
		assertArrayEquals(Files.readAllBytes(file.toPath()), join(full));

		// The low-quality bytes are written beside the music folder so their tags can be read back
		// from a file.
		File lowFile = new File(music.getParentFile(), "low.mp3");
		Files.write(lowFile.toPath(), join(low));
		Map tags = new HashMap();
		AudioTags.readTags(lowFile, tags);
		long duration = (Long) tags.get(TagKeys.getInstance().DURATION_KEY);
		long original = Long.parseLong(track.getProperty().getString("Duration"));
		// The low version's duration must be within a tenth of the original: for an original of
		// 1,000,000 any value within 100,000 passes.
		assertTrue(duration + " vs " + original, Math.abs(duration - original) < original / 10);
		assertTrue(low.getChildList().getCount() <= full.getChildList().getCount());
		// The low folder has no more chunks than the full one and does not contain the full
		// folder's first chunk.
		assertEquals(-1, low.getChildList().find(full.getChildList().getDuid(0)));
	}

	@Test
	public void versionsOrderByIdThenTime() {
		// Ids are compared first: id 4 with time 99 sorts before id 5 with time 10; for the same
		// id the earlier time sorts first.
		DuidVersion early = new DuidVersion(new Duid(5), new DataSettings(10));
		DuidVersion late = new DuidVersion(new Duid(5), new DataSettings(20));
		assertTrue(early.compareTo(late) < 0 && late.compareTo(early) > 0);
		assertTrue(new DuidVersion(new Duid(4), new DataSettings(99)).compareTo(early) < 0);
		assertEquals(0, early.compareTo(new DuidVersion(new Duid(5), new DataSettings(10))));
	}
}
