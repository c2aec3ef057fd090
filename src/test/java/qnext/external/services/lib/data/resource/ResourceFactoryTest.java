/*
 * Tests ResourceFactory, FileResource and PathRoot on files in a temporary folder, with a stub
 * parser whose songs are plain numeric ids. JUnit builds a fresh root named library, parser and
 * factory for each test. The tests cover change-detection codes, file versus folder resources, the
 * stream round trip, creation error codes, and registering several folders with the same name.
 */
package qnext.external.services.lib.data.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.media.MediaSong;

public class ResourceFactoryTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Ids numbered from 1; the stream form is the number. */
	static class Id implements MediaSong {
		final long uid;
		Id(long uid) { this.uid = uid; }
		/**
		 * The cast means comparing with any MediaSong other than Id throws ClassCastException.
		 */
		public int compareTo(Object o) { return Long.compare(uid, ((Id) o).uid); }
		@Override public boolean equals(Object o) { return o instanceof Id && ((Id) o).uid == uid; }
		@Override public int hashCode() { return (int) uid; }
		@Override public String toString() { return Long.toString(uid); }
	}

	/**
	 * createSong, fromElement and fromMap hand out 1, 2, 3 in call order. fromStream reads the id
	 * back as one long.
	 */
	static class Parser implements MetadataParser {
		long next = 1;
		public MediaSong createRootSong() { return new Id(0); }
		public MediaSong createSong() { return new Id(next++); }
		public MediaSong fromElement(Element element) { return createSong(); }
		public MediaSong fromMap(Map map) { return createSong(); }
		public MediaSong fromStream(DataInputStream stream) throws IOException { return new Id(stream.readLong()); }
	}

	private final PathRoot root = new PathRoot("library");
	/**
	 * Anonymous subclass with no overrides.
	 */
	private final ResourceFactory factory = new ResourceFactory(root, new Parser()) {};

	@Test
	public void checkStateTellsUnchangedChangedRetypedAndMissing() throws Exception {
		File song = temp.newFile("a.mp3");
		Files.write(song.toPath(), new byte[] {1, 2, 3});
		LibraryNode node = factory.create(song);
		// The codes as pinned here are 1 unchanged, 2 size changed, 3 now a folder and 4 gone.
		assertEquals(1, factory.checkState(node, song));
		Files.write(song.toPath(), new byte[] {1, 2, 3, 4});
		assertEquals(2, factory.checkState(node, song));
		// Replaces the file with a directory of the same name.
		assertTrue(song.delete() && song.mkdir());
		assertEquals(3, factory.checkState(node, song));
		assertTrue(song.delete());
		assertEquals(4, factory.checkState(node, song));
	}

	@Test
	public void fileAndFolderResourcesKeepTheirType() throws Exception {
		assertTrue(((FileResource) factory.create(temp.newFile("b.ogg"))).isFile());
		assertFalse(((FileResource) factory.create(temp.newFolder("album"))).isFile());
	}

	@Test
	public void streamFormRoundTrips() throws Exception {
		File song = temp.newFile("c.wav");
		Files.write(song.toPath(), new byte[] {9, 9});
		FileResource written = (FileResource) factory.create(song);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The id is written first as a long because Parser.fromStream reads it before the
		// properties.
		out.writeLong(((Id) written.getId()).uid);
		written.writeProperties(out, true);
		LibraryNode read = factory.create(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(written, read);
		// The size survives the round trip: two bytes were written.
		assertEquals(2L, ((FileResource) read).getSize());
	}

	@Test
	public void creationFailuresCarryTheirCodes() throws Exception {
		try {
			factory.create(new File(temp.getRoot(), "gone.mp3"));
			fail();
		} catch (ResourceException ex) {
			// -2 for a file that doesn't exist.
			assertEquals(-2, ex.getCode());
		}
		// maxPathLength is static, so finally restores it to keep other tests unaffected. A limit
		// of 8 is shorter than any temporary path.
		FileResource.maxPathLength = 8;
		try {
			new FileResource(new Id(5), temp.newFile("long-name.mp3"));
			fail();
		} catch (ResourceException ex) {
			assertEquals(-3, ex.getCode());
		} finally {
			FileResource.maxPathLength = 256;
		}
	}

	@Test
	public void registeredFoldersGetUniqueNamesAndResolveBothWays() throws Exception {
		// Three folders, all named music, under different parents.
		File[] folders = {temp.newFolder("x", "music"), temp.newFolder("y", "music"), temp.newFolder("z", "music")};
		for (File folder : folders) {
			assertTrue(root.registerFile(folder));
		}
		// Registering a folder a second time returns false.
		assertFalse(root.registerFile(folders[0]));
		// The names clash, and the third folder's tag comes out as music1.
		assertEquals("music1", factory.toTag(folders[2]));
		File inside = new File(folders[1], "track.mp3");
		assertEquals("track.mp3", factory.toTag(inside));
		// lookupPath and getFile are inverses for a file inside a registered folder.
		assertEquals(inside, root.getFile(root.lookupPath(inside)));
		assertTrue(root.removeFile(folders[1]));
		// After removal, files under that folder no longer resolve.
		assertEquals(null, root.lookupPath(inside));
	}
}
