/*
 * Tests ChunkPin reading byte ranges of one library track at FULL quality. Class setup writes a
 * file of more than two 64 KiB chunks and opens a library on it. read gives an asynchronous pin a
 * chunk queue and a pending-task list, submits it through a PinTree, and drains the bytes through
 * a ChunkDataSession that shares that queue and list. The synchronous test checks that the pin
 * completes during the submit itself.
 */
package qnext.external.services.jukebox.handler.chunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.qnext.service.resource.DataResponse;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.jukebox.audio.ChunkDataSession;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;

public class ChunkPinTest {
	private static final int CHUNK = 64 * 1024; // ChunkContainer's chunk size

	private static byte[] bytes;
	private static MediaLibrary library;
	private static SendNodeSet nodes;
	private static Duid track;

	@BeforeClass
	public static void openLibrary() throws Exception {
		// a track of three chunks: the fixture song over and over
		File song = LibraryFixture.track(LibraryFixture.folder("chunk-song"), "one.mp3", "One", "Nobody", "Long", "Jazz");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With <= the loop runs until the size exceeds 2 * CHUNK = 131072 bytes, so the file
		// always reaches into a third chunk.
		while (out.size() <= 2 * CHUNK) {
			out.write(Files.readAllBytes(song.toPath()));
		}
		bytes = out.toByteArray();
		File file = new File(LibraryFixture.folder("chunks"), "long.mp3");
		Files.write(file.toPath(), bytes);
		library = LibraryFixture.open("601", file.getParentFile());
		nodes = new SendNodeSet(library);
		// The id the library returns for the file is copied into a new Duid by its long value.
		track = new Duid(((Duid) library.lookupItem(file, false)).longValue());
	}

	@AfterClass
	public static void deleteLibrary() {
		library.delete();
	}

	/** The bytes of the range of the FULL file, as a data session drains them from an asynchronous pin. */
	static byte[] read(long offset, long length) throws Exception {
		LinkedList chunks = new LinkedList();
		LinkedList pending = new LinkedList();
		ChunkPin pin = new ChunkPin(new PinTree(), nodes, false);
		// The session built below gets these same list objects, which is how it sees the chunks
		// and tasks the pin produces.
		pin.setChunkQueue(chunks);
		pin.setPendingTasks(pending);
		pin.setCursor(QualityLevel.FULL);
		// A length of -1 reads to the end of the file, as the whole-file and to-the-end cases use.
		pin.setRange(offset, length);
		new PinTree().submit(nodes, new NodeRequest(track, pin, true));
		ChunkDataSession session = new ChunkDataSession(null, new DataResponse("audio/mpeg", new HashMap()), track,
				chunks, pending, pin, QualityLevel.FULL);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The session hands out parts until it returns null, and their concatenation must equal
		// the requested range.
		for (byte[] part; null != (part = session.getNextChunk(10000));) {
			out.write(part);
		}
		assertTrue(pin.isDone());
		// Disposing a second time must not throw.
		pin.dispose(); // already disposed by the session's close
		return out.toByteArray();
	}

	static byte[] part(int offset, int length) {
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	@Test(timeout = 60000)
	public void aRangeGivesExactlyThoseBytesOfTheFile() throws Exception {
		// Offset 0 with length -1 must give back every byte of the file.
		assertArrayEquals(bytes, read(0, -1));
		assertArrayEquals("inside a chunk", part(100, 50), read(100, 50));
		// Offset 65526 with length 30 takes the last 10 bytes of chunk 0 and the first 20 bytes of
		// chunk 1.
		assertArrayEquals("across a boundary", part(CHUNK - 10, 30), read(CHUNK - 10, 30));
		// Bytes 1000 to 132071 touch three chunks, so two chunk boundaries are crossed.
		assertArrayEquals("across two", part(1000, 2 * CHUNK), read(1000, 2 * CHUNK));
		assertArrayEquals("one whole chunk", part(CHUNK, CHUNK), read(CHUNK, CHUNK));
		assertArrayEquals("to the end", part(CHUNK + 7, bytes.length - CHUNK - 7), read(CHUNK + 7, -1));
		// An offset equal to the file length leaves nothing to read, so the result is empty.
		assertEquals("past the end", 0, read(bytes.length, -1).length);
	}

	@Test(timeout = 60000)
	public void aSynchronousPinCountsTheBytesAndCompletesAtTheRoot() {
		ChunkPin pin = new ChunkPin(new PinTree(), nodes, true);
		pin.setCursor(QualityLevel.FULL);
		pin.setRange(100, 50);
		new PinTree().submit(nodes, new NodeRequest(track, pin, true));
		// A synchronous pin is already done when submit returns, without any session draining it.
		assertTrue(pin.isDone());
		// The result is the file's full byte count, 100 + 50 notwithstanding.
		assertEquals(Integer.valueOf(bytes.length), pin.getResult());
	}
}
