/*
 * Starts one Jukebox server for the class over the fixture library and talks to it over plain
 * sockets: HTTP requests built by get, a DESCRIBE on the RTSP port, and playlist calls through the
 * playlist client. exchange writes a request and reads until the connection closes or an end
 * marker appears; body and bytes cut the answer at the first blank line. uid and ids pull category
 * and song ids out of the XML, so each test finds its tracks by name. The closing test restarts
 * the launcher in the shared field, so tests run after it use the new one.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.control.commands.PlaylistCommands;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.services.Launcher;

/**
 * The Jukebox server as the launcher starts it: its library, its web answers, streams and RTSP.
 */
public class KJBServiceTest {
	private static File music;
	private static File account;
	/**
	 * Chosen free at start and reused by the restart, so get keeps reaching the server.
	 */
	private static int port;
	private static Launcher launcher;

	@BeforeClass
	public static void start() throws Exception {
		music = LibraryFixture.music("service-music");
		account = LibraryFixture.account("service-account", "602");
		port = LibraryFixture.freePort();
		launcher = LibraryFixture.serve(account, port, music);
	}

	@AfterClass
	public static void stop() {
		launcher.close();
	}

	@Test
	public void closingStopsTheServiceAndTheLibraryReopensNextStart() throws Exception {
		// After close, a ConnectException from get is the pass; any answer fails.
		launcher.close();
		try {
			get("/1/Categories.xml");
			throw new AssertionError("still serving");
		} catch (ConnectException expected) {
			// closed
		}
		// Restarts on the same account and port with no extra arguments; 4 items in the search
		// data shows the library was reopened.
		launcher = Launcher.server(account, port, Collections.<String>emptyList());
		assertTrue(launcher.getService().getContentSearchData(), launcher.getService().getContentSearchData().contains("items: 4"));
	}

	@Test
	public void browsesCategoriesSongsSearchAndPlaylists() throws Exception {
		String root = body(get("/1/Categories.xml"));
		assertTrue(root, root.contains("name=\"Genre\""));
		// The query-string form must give the same XML as the path form.
		assertEquals(root, body(get("/?action=getCategories&uid=1&output=xml")));
		assertTrue(body(get("/1/Categories.js?callback=cb")).startsWith("cb({"));

		// Finds the Genre node's uid in the root listing, then Jazz's uid among the genres.
		String jazz = uid(body(get("/" + uid(root, "Genre") + "/Categories.xml")), "Jazz");
		String songs = body(get("/" + jazz + "/Songs.xml"));
		List<String> ids = ids(songs);
		assertEquals(songs, 3, ids.size());
		assertTrue(body(get("/" + jazz + "/Songs.js?callback=cb")).contains("title:'So What'"));
		// Splitting on .mp3 gives one piece more than the number of .mp3 entries, so 3 means three
		// tracks.
		assertEquals(3, body(get("/" + jazz + "/Songs.m3u")).split("\\.mp3").length - 1);
		assertTrue(body(get("/" + ids.get(0) + "/songInfo.js")).contains("id:'" + ids.get(0) + "'"));
		// So What comes back though its title lacks the word, while the rock track does not.
		String found = body(get("/?search=blue&callback=s"));
		assertTrue(found, found.contains("'So What'") && found.contains("'Blue Train'") && !found.contains("Paint It Black"));

		PlaylistClient playlists = PlaylistCommands.getPlaylistClient(account.getPath(), config());
		Duid list = playlists.addPlaylist("Road").getPlaylistId();
		// a song the library no longer holds is left out
		playlists.addSongs(list.toString(), Arrays.asList(Duid.fromString(ids.get(0)), Duid.fromString(ids.get(1)), Duid.fromString("999999")), null, true);
		String query = "/?playlist=1&isPlaylist=true&uid=" + list;
		// Two of the three ids remain in each output format.
		assertEquals(2, body(get(query + "&output=xml")).split("<song ").length - 1);
		assertEquals(2, body(get(query + "&output=asx")).split("<entry>").length - 1);
		assertTrue(body(get(query + "&output=m3u")).contains(ids.get(1) + ".mp3"));
	}

	@Test
	public void streamsHighLowARangeAndAmr() throws Exception {
		// Finds the album Aftermath by name and takes its first song, which must be the rock file
		// read next.
		String id = ids(body(get("/" + uid(body(get("/2/Categories.xml")), "Aftermath") + "/Songs.xml"))).get(0);
		byte[] file = Files.readAllBytes(new File(music, "rock/paint.mp3").toPath());
		assertArrayEquals(file, bytes(get("/" + id + ".mp3")));
		assertArrayEquals(file, bytes(get("/?songId=" + id)));
		// The range 100-299 is inclusive, 200 bytes, matching copyOfRange from 100 to 300.
		assertArrayEquals(Arrays.copyOfRange(file, 100, 300), bytes(get("/" + id + ".mp3", "Range: bytes=100-299")));
		assertArrayEquals("ranges the server does not serve get the whole file", file, bytes(get("/" + id + ".mp3", "Range: bytes=0-1,5-6")));
		assertTrue(body(get("/" + id + ".amr")).startsWith("#!AMR-WB\n"));

		// The server's live quality list: adding LOW makes the same URL transcode, and the finally
		// removes it so other requests get the original file.
		List<QualityLevel> qualities = config().getQualitySettings().getQualities();
		qualities.add(QualityLevel.LOW);
		try {
			byte[] low = bytes(get("/" + id + ".mp3"));
			// The low answer must still parse as MPEG layer 3 but differ from the file.
			assertEquals("MPEG1L3", AudioSystem.getAudioFileFormat(new ByteArrayInputStream(low)).getFormat().getEncoding().toString());
			assertTrue(!Arrays.equals(file, low));
		} finally {
			qualities.remove(QualityLevel.LOW);
		}
	}

	@Test
	public void rtspAnswersForASong() throws Exception {
		String id = ids(body(get("/" + uid(body(get("/2/Categories.xml")), "Kind of Blue") + "/Songs.xml"))).get(0);
		// RTSP_ADDRESS serves as the port; reading stops once a=control:trackID arrives rather
		// than waiting for the connection to close.
		String answer = exchange(JukeboxConstants.RTSP_ADDRESS,
				"DESCRIBE rtsp://127.0.0.1/" + id + " RTSP/1.0\r\nCSeq: 2\r\n\r\n", "a=control:trackID");
		assertTrue(answer, answer.startsWith("RTSP/1.0 200") && answer.contains("s=Miles Davis - So What"));
	}

	@Test
	public void unknownPathIsNotFoundAndNoUserAgentIsServed() throws Exception {
		// get always sends a browser User-Agent; the second request sends none and must still be
		// answered.
		assertTrue(get("/no/such/thing").startsWith("HTTP/1.1 404"));
		String answer = exchange(port, "GET /1/Categories.xml HTTP/1.0\r\n\r\n", null);
		assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.contains("<categories"));
	}

	private static JukeboxServerConfiguration config() {
		return (JukeboxServerConfiguration) launcher.getService().getConfiguration().getServerConfig();
	}

	/**
	 * Extra headers are joined as given and followed by one CRLF, then a blank line ends the
	 * request.
	 */
	private static String get(String path, String... headers) throws IOException {
		return exchange(port, "GET " + path + " HTTP/1.0\r\nUser-Agent: Mozilla/5.0\r\n" + String.join("", headers)
				+ (0 < headers.length ? "\r\n" : "") + "\r\n", null);
	}

	/** Sends the request and reads the answer up to the end of the connection or the given text. */
	private static String exchange(int toPort, String request, String end) throws IOException {
		// ISO-8859-1 maps each char to one byte both ways, so binary answers survive the trip
		// through a String.
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), toPort)) {
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = socket.getInputStream();
			StringBuilder answer = new StringBuilder();
			// Reads one byte at a time and checks for the end marker after each append, so the
			// answer ends right after the marker.
			for (int c = in.read(); -1 != c && (null == end || -1 == answer.indexOf(end)); c = in.read()) {
				answer.append((char) c);
			}
			return answer.toString();
		}
	}

	private static String body(String answer) {
		return new String(bytes(answer), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String answer) {
		// Everything after the first blank line is the body; with no blank line, indexOf gives -1
		// and the cut starts at index 3.
		return answer.substring(answer.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String uid(String categories, String name) {
		// [^>]* keeps the uid in the same element as the name.
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^>]*uid=\"(\\d+)\"").matcher(categories);
		assertTrue(categories, m.find());
		return m.group(1);
	}

	private static List<String> ids(String songs) {
		List<String> ids = new java.util.ArrayList<String>();
		// The leading space keeps uid="..." attributes from matching.
		for (Matcher m = Pattern.compile(" id=\"(\\d+)\"").matcher(songs); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}
}
