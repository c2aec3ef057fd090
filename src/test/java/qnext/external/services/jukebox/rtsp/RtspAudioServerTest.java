package qnext.external.services.jukebox.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
		durationMicros = (Long) library.getMetadata(song).getProperty(TagKeys.getInstance().DURATION_KEY);
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server = new RtspAudioServer(library);
		server.startServer(port, 0, 2);
	}

	@AfterClass
	public static void stopServer() {
		server.stopServer();
		library.delete();
	}

	static MediaLookup lookup() throws Exception {
		Field field = RtspAudioServer.class.getDeclaredField("mediaLookup");
		field.setAccessible(true);
		return (MediaLookup) field.get(server);
	}

	@Test
	public void aSongIsFoundDescribedAndGivenAsAmrWideBand() throws Exception {
		MediaLookup lookup = lookup();
		String id = song.toString();
		assertEquals(new File(music, "jazz/blue.mp3").getCanonicalFile(), lookup.findMedia(id).getCanonicalFile());
		MediaLookup.MediaInfo info = lookup.getMediaInfo(id);
		assertEquals("John Coltrane - Blue Train", info.getName());
		assertTrue(durationMicros > 900000);
		assertEquals(durationMicros / 1000000L, info.getDuration());
		assertEquals(1, info.getTrackCount());

		DataSource source = lookup.getDataSource(id);
		assertEquals("audio.amr", source.getContentType());
		PullSourceStream stream = ((PullDataSource) source).getStreams()[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = stream.read(buffer, 0, buffer.length); n > 0; n = stream.read(buffer, 0, buffer.length)) {
			out.write(buffer, 0, n);
		}
		byte[] amr = out.toByteArray();
		byte[] header = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(header, Arrays.copyOf(amr, header.length));
		// 23.85 kbit/s is mode 8: a frame type byte and 60 bytes of speech bits per 20 ms
		assertEquals(0, (amr.length - header.length) % 61);
		long frames = (amr.length - header.length) / 61;
		assertTrue(frames + " frames for " + durationMicros + " us", Math.abs(frames - durationMicros / 20000) <= 3);
		for (int at = header.length; at < amr.length; at += 61) {
			assertEquals(8, (amr[at] >> 3) & 0x0F);
		}
	}
}
