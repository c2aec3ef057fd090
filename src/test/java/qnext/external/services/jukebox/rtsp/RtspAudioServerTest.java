/*
 * Starts one RTSP server for the whole class over a fixture library and checks it from two sides.
 * The server's media lookup, read by reflection, must find, describe and transcode a library song
 * to AMR wide-band. A raw socket client must step through OPTIONS, DESCRIBE, SETUP, PLAY and
 * TEARDOWN and receive exactly those AMR bytes, interleaved on channel 0. The bytes the lookup
 * produces are the expected stream for the socket test, so both tests rest on the same
 * transcoding.
 */
package qnext.external.services.jukebox.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.protocol.DataSource;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.qnext.media.rtsp.MediaLookup;

import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.TagKeys;

public class RtspAudioServerTest {
	/**
	 * These statics are set once in startServer and shared by both tests.
	 */
	private static File music;
	private static MediaLibrary library;
	private static RtspAudioServer server;
	private static int port;
	private static MediaSong song;
	private static long durationMicros;

	@BeforeClass
	public static void startServer() throws Exception {
		music = LibraryFixture.music("rtsp");
		library = LibraryFixture.open("301", music);
		song = library.lookupItem(new File(music, "jazz/blue.mp3"), false);
		// The song's length in microseconds, taken from the library metadata.
		durationMicros = (Long) library.getMetadata(song).getProperty(TagKeys.getInstance().DURATION_KEY);
		// Opening and closing a socket on port 0 gives a free loopback port number for the server
		// to use.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server = new RtspAudioServer(library);
		server.startServer(port, 0, 2);
	}

	@AfterClass
	public static void stopServer() {
		server.stopServer();
		// The fixture library is deleted only after the server has stopped.
		library.delete();
	}

	static MediaLookup lookup() throws Exception {
		// Reads the private mediaLookup field so the lookup can be queried without going through
		// RTSP.
		Field field = RtspAudioServer.class.getDeclaredField("mediaLookup");
		field.setAccessible(true);
		return (MediaLookup) field.get(server);
	}

	static byte[] read(DataSource source) throws IOException {
		// Takes the first stream of a PullDataSource and reads it in 4096-byte chunks until read
		// returns zero or less.
		PullSourceStream stream = ((PullDataSource) source).getStreams()[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = stream.read(buffer, 0, buffer.length); n > 0; n = stream.read(buffer, 0, buffer.length)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends an RTSP request and reads its answer: the head and the body its Content-Length gives. */
	static String ask(DataInputStream in, OutputStream out, String request) throws IOException {
		out.write(request.getBytes(StandardCharsets.US_ASCII));
		StringBuilder answer = new StringBuilder();
		// Reads one byte at a time up to the blank line that ends the head, so no body byte is
		// consumed early. Each byte becomes one char, which suits ASCII headers.
		while (answer.indexOf("\r\n\r\n") < 0) {
			answer.append((char) in.readByte());
		}
		Matcher length = Pattern.compile("Content-Length: (\\d+)").matcher(answer);
		// With no Content-Length the body array is empty, and readFully on it reads nothing.
		byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
		in.readFully(body);
		return answer + new String(body, StandardCharsets.US_ASCII);
	}

	@Test(timeout = 60000)
	public void playSendsTheSongAsAmrWideBandInInterleavedBlocks() throws Exception {
		// The song's toString serves both as the URL path and as the lookup id.
		String url = "rtsp://127.0.0.1:" + port + "/" + song;
		byte[] amr = read(lookup().getDataSource(song.toString()));
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			assertTrue(ask(in, out, "OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").contains("PLAY"));
			assertTrue(ask(in, out, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 2\r\n\r\n").contains("AMR-WB/16000"));
			// Asks for TCP interleaved transport on channels 0-1, so RTP data comes back on the
			// same socket as the replies.
			String setup = ask(in, out, "SETUP " + url + "/trackID=1 RTSP/1.0\r\nCSeq: 3\r\n"
					+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n");
			Matcher session = Pattern.compile("Session: (\\S+)").matcher(setup);
			assertTrue(setup, setup.startsWith("RTSP/1.0 200") && session.find());
			String play = ask(in, out, "PLAY " + url + " RTSP/1.0\r\nCSeq: 4\r\nSession: " + session.group(1) + "\r\n\r\n");
			assertTrue(play, play.startsWith("RTSP/1.0 200"));
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			// Each interleaved frame is '$', the channel byte (0 for data), then a two-byte
			// big-endian length and that many bytes. Payloads are collected until they cover the
			// expected AMR length.
			while (sent.size() < amr.length) {
				assertEquals('$', in.readByte());
				assertEquals(0, in.readByte());
				byte[] block = new byte[in.readUnsignedShort()];
				in.readFully(block);
				sent.write(block);
			}
			assertEquals("#!AMR-WB\n", new String(sent.toByteArray(), 0, 9, StandardCharsets.US_ASCII));
			assertArrayEquals(amr, sent.toByteArray());
			assertTrue(ask(in, out, "TEARDOWN " + url + " RTSP/1.0\r\nCSeq: 5\r\nSession: " + session.group(1) + "\r\n\r\n")
					.startsWith("RTSP/1.0 200"));
		}
	}

	@Test
	public void aSongIsFoundDescribedAndGivenAsAmrWideBand() throws Exception {
		MediaLookup lookup = lookup();
		String id = song.toString();
		// Canonical files are compared because the lookup's path form may differ from the one
		// built here.
		assertEquals(new File(music, "jazz/blue.mp3").getCanonicalFile(), lookup.findMedia(id).getCanonicalFile());
		MediaLookup.MediaInfo info = lookup.getMediaInfo(id);
		assertEquals("John Coltrane - Blue Train", info.getName());
		assertTrue(durationMicros > 900000);
		// The duration is in whole seconds: durationMicros / 1000000 truncates, so 1300000 µs
		// gives 1.
		assertEquals(durationMicros / 1000000L, info.getDuration());
		assertEquals(1, info.getTrackCount());

		DataSource source = lookup.getDataSource(id);
		assertEquals("audio.amr", source.getContentType());
		byte[] amr = read(source);
		byte[] header = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(header, Arrays.copyOf(amr, header.length));
		// 23.85 kbit/s is mode 8: a frame type byte and 60 bytes of speech bits per 20 ms
		assertEquals(0, (amr.length - header.length) % 61);
		// Frames are counted after the nine-byte header. One frame per 20 ms gives durationMicros
		// / 20000 frames, for example 50 frames for 1000000 µs, with three frames of slack either
		// way.
		long frames = (amr.length - header.length) / 61;
		assertTrue(frames + " frames for " + durationMicros + " us", Math.abs(frames - durationMicros / 20000) <= 3);
		for (int at = header.length; at < amr.length; at += 61) {
			// Shifting right by 3 and masking with 0x0F takes bits 3 to 6 of each frame's first
			// byte, the frame type, which must be 8 for every frame.
			assertEquals(8, (amr[at] >> 3) & 0x0F);
		}
	}
}
