/*
 * Tests ResourceDataSession over a file and over a byte array. readAll joins chunks until a null
 * one and data builds repeatable random content, so every read can be compared with
 * Arrays.copyOfRange of the source bytes. The last test checks QualityParams and LengthProperty
 * parsing and validation.
 */
package qnext.external.services.common.data.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.qnext.service.resource.DataResponse;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.ResourceException;

import qnext.external.services.jukebox.audio.QualityParams;

public class ResourceDataSessionTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final DataResponse response = new DataResponse("audio/mpeg", new HashMap());

	/**
	 * Seeding with the size makes data(10000) return the same bytes on every call.
	 */
	static byte[] data(int size) {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** All the chunks of a session, joined; each chunk is at most chunkSize bytes. */
	static byte[] readAll(IDataSession session, int chunkSize) throws ResourceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The loop stops at the first null chunk; the call after it must also return null, so the
		// end of a session stays ended.
		for (byte[] chunk = session.getNextChunk(chunkSize); null != chunk; chunk = session.getNextChunk(chunkSize)) {
			assertTrue(chunk.length <= chunkSize);
			out.write(chunk, 0, chunk.length);
		}
		assertNull(session.getNextChunk(chunkSize));
		return out.toByteArray();
	}

	File file(byte[] bytes) throws Exception {
		File file = temp.newFile("track.mp3");
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void aFileSessionGivesTheFileInChunks() throws Exception {
		byte[] bytes = data(10000);
		ResourceDataSession session = new ResourceDataSession(response, file(bytes));
		assertEquals(10000, session.getSize());
		assertArrayEquals(bytes, readAll(session, 4096));
		session.closeDataRequest();
	}

	@Test
	public void aSegmentGivesExactlyItsRange() throws Exception {
		byte[] bytes = data(10000);
		IDataSession[] sessions = { new ResourceDataSession(response, file(bytes)), new ResourceDataSession(response, bytes) };
		for (IDataSession session : sessions) {
			// Segments are (offset, length): (1234, 3000) yields bytes 1234 to 4233 and length -1
			// reads to the end. Chunk sizes differ from segment lengths so reads cross chunk
			// boundaries, and the full read afterwards shows segments leave the session's own
			// position at the start.
			assertArrayEquals(Arrays.copyOfRange(bytes, 1234, 4234), readAll(session.getDataSessionSegment(1234, 3000), 1000));
			assertArrayEquals(Arrays.copyOfRange(bytes, 5000, 5001), readAll(session.getDataSessionSegment(5000, 1), 1000));
			assertArrayEquals(Arrays.copyOfRange(bytes, 7000, 10000), readAll(session.getDataSessionSegment(7000, -1), 512));
			// the session itself still reads from the start
			assertArrayEquals(bytes, readAll(session, 3333));
		}
	}

	@Test
	public void aSegmentAtTheEndStopsAtTheEndOfTheFile() throws Exception {
		byte[] bytes = data(10000);
		IDataSession session = new ResourceDataSession(response, file(bytes));
		// 9000 + 5000 passes the 10000-byte end, so only 1000 bytes come back; a segment starting
		// exactly at the end gives no chunk at all.
		assertArrayEquals(Arrays.copyOfRange(bytes, 9000, 10000), readAll(session.getDataSessionSegment(9000, 5000), 4096));
		assertNull(session.getDataSessionSegment(10000, 100).getNextChunk(4096));
	}

	@Test(expected = PropertyException.class)
	public void aMissingFileCannotBeOpened() throws Exception {
		// The missing file is refused by the constructor, before any chunk is read.
		new ResourceDataSession(response, new File(temp.getRoot(), "none.mp3"));
	}

	@Test
	public void propertiesParseAndCheckTheirValues() throws Exception {
		Map params = new HashMap();
		// Without a "quality" key the quality is null.
		assertNull(QualityParams.getQuality(params));
		params.put("quality", "low");
		assertEquals("low", QualityParams.getQuality(params));

		// Bounds 2 and 3: the loop below shows a 1- or 4-character value is refused, as are null
		// and a non-String.
		LengthProperty code = new LengthProperty("code", 2, 3);
		code.putValue(params, "ab");
		assertEquals("ab", code.getValue(params));
		// Equal to a property built from the name alone, so equality does not depend on the
		// bounds.
		assertEquals(new LengthProperty("code"), code);
		for (Object bad : new Object[] { null, "a", "abcd", Integer.valueOf(12) }) {
			try {
				code.validate(bad);
				fail("accepted " + bad);
			}
			catch (PropertyException e) {
				// Each refusal names the property in quotes.
				assertTrue(e.getMessage().contains("'code'"));
			}
		}
		params.put("code", "abcd");
		try {
			// getValue validates the stored value, so a too-long value is refused on read as well
			// as by validate.
			code.getValue(params);
			fail("read a too long value");
		}
		catch (PropertyException e) {
			assertEquals("Too high length: 'abcd' for prop: 'code'", e.getMessage());
		}
	}
}
