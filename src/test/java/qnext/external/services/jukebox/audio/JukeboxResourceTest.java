package qnext.external.services.jukebox.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.qnext.service.resource.DataRequest;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.INode;
import com.qnext.service.resource.IResource;
import com.qnext.service.resource.IService;
import com.qnext.service.resource.ResourceException;

import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.services.Launcher;

/**
 * Browses the Jukebox resource service of a served library as a tree of nodes (root, album
 * category, album, track) and reads tracks through data sessions, both as the file and transcoded.
 * album polls until the first scan lists Blue Train with both tracks, so each test's 60-second
 * timeout bounds that wait. read builds a session with one request and drain pulls it in chunks of
 * 4096 until null. stopServer closes the launcher and points the library manager at the parent of
 * the fixture's libraries folder.
 */
public class JukeboxResourceTest {
	private static File music;
	private static Launcher launcher;
	private static IService service;

	@BeforeClass
	public static void startServer() throws Exception {
		music = LibraryFixture.music("jukebox-resource");
		// Serves the fixture account on a free port; tests browse through the service's resource
		// session.
		launcher = LibraryFixture.serve(LibraryFixture.account("resource-account", "601"), LibraryFixture.freePort(), music);
		service = launcher.getService().getResourceSession();
	}

	@AfterClass
	public static void stopServer() {
		launcher.close();
		MediaLibraryManager.setParentDirectory(LibraryFixture.LIBRARIES.getParent());
	}

	/**
	 * Linear search by name; null when none matches, and the first match wins when names repeat.
	 */
	static INode child(INode parent, String name) throws ResourceException {
		INode[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName())) {
				return children[i];
			}
		}
		return null;
	}

	/** The album Blue Train, once the library's first scan has listed both its tracks. */
	static INode album() throws Exception {
		// No bound of its own: the test's timeout ends the wait if the album never shows two
		// tracks.
		while (true) {
			INode albums = child(service.getRoot(), "album");
			INode album = null == albums ? null : child(albums, "Blue Train");
			if (null != album && 2 == album.getChildCount()) {
				return album;
			}
			Thread.sleep(100);
		}
	}

	static byte[] read(INode track, String mime, String quality) throws ResourceException {
		Map properties = new HashMap();
		// Only a non-null quality is added, so null asks for the data as stored.
		if (null != quality) {
			properties.put("quality", quality);
		}
		return drain(track.getDataSession(new DataRequest[] {new DataRequest(mime, properties)}));
	}

	static byte[] drain(IDataSession session) throws ResourceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null chunk ends the session's data.
		for (byte[] chunk; null != (chunk = session.getNextChunk(4096));) {
			out.write(chunk, 0, chunk.length);
		}
		return out.toByteArray();
	}

	@Test(timeout = 60000)
	public void browsesToATrackAndReadsItAsTheFileAndTranscodedToLow() throws Exception {
		INode album = album();
		IResource category = album.getResource();
		assertEquals("text/x-qnext-jukebox-category-album", category.getMimeTypes()[0]);
		assertEquals("album", category.getProperties(category.getMimeTypes()[0]).get("type"));

		INode track = child(album, "moment.mp3");
		byte[] file = Files.readAllBytes(new File(music, "jazz/moment.mp3").toPath());
		IResource resource = track.getResource();
		// A track offers the MPEG file and AMR; isOriginal marks which one is the file itself.
		assertEquals(Arrays.asList("audio/mpeg", "audio/amr"), Arrays.asList(resource.getMimeTypes()));
		assertEquals(file.length, resource.getSize());
		Map mpeg = resource.getProperties("audio/mpeg");
		assertEquals(Boolean.TRUE, mpeg.get("isOriginal"));
		assertEquals("Moment's Notice", mpeg.get("Title"));
		assertEquals("John Coltrane", mpeg.get("Artist"));
		assertEquals(Boolean.FALSE, resource.getProperties("audio/amr").get("isOriginal"));

		assertArrayEquals(file, read(track, "audio/mpeg", null));

		byte[] low = read(track, "audio/mpeg", "low");
		AudioInputStream mp3 = AudioSystem.getAudioInputStream(new ByteArrayInputStream(low));
		assertEquals("MPEG1L3", mp3.getFormat().getEncoding().toString());
		// Decodes the low MP3 to 16-bit signed little-endian PCM at its own rate and channel
		// count; bytes divided by frame size and rate give seconds, so 176400 bytes of 16-bit
		// stereo at 44100 Hz is 1 s.
		AudioFormat pcm = new AudioFormat(mp3.getFormat().getSampleRate(), 16, mp3.getFormat().getChannels(), true, false);
		float seconds = AudioSystem.getAudioInputStream(pcm, mp3).readAllBytes().length / (float) pcm.getFrameSize()
				/ pcm.getSampleRate();
		assertTrue(seconds + " s", seconds > 0.8f && seconds < 1.5f);
		IDataSession session = track.getDataSession(new DataRequest[] {new DataRequest("audio/mpeg",
				Collections.singletonMap("quality", "low"))});
		// A segment from offset 100 of length 1000 must equal bytes 100 to 1099 of the whole low
		// stream read before.
		assertArrayEquals(Arrays.copyOfRange(low, 100, 1100), drain(session.getDataSessionSegment(100, 1000)));
	}

	@Test(timeout = 60000)
	public void aTrackAndItsAlbumFindTheirParents() throws Exception {
		// a scan ends (the service's nodes are taken anew); the nodes listed since know their parents
		LibraryFixture.scan(MediaLibraryManager.getLibrary("601"), false);
		INode album = album();
		assertEquals(album.getUniqueIdentifier(), child(album, "blue.mp3").getParent().getUniqueIdentifier());
		// The album's parent is the album category, whose parent is the root.
		assertEquals(service.getRoot().getUniqueIdentifier(), album.getParent().getParent().getUniqueIdentifier());
	}

	@Test(timeout = 60000)
	public void aTrackHasNoChildrenAndAnUnservableTypeIsRefused() throws Exception {
		INode track = child(album(), "blue.mp3");
		assertEquals(0, track.getChildCount());
		assertEquals(0, track.getChildren().length);
		try {
			// Asking a track for child 0 must throw, not return null.
			track.getChild(0);
			fail("a track has no child");
		}
		catch (ResourceException expected) {
		}
		try {
			// A MIME type the track does not offer is refused with a ResourceException.
			read(track, "video/mp4", null);
			fail("no video");
		}
		catch (ResourceException expected) {
		}
	}
}
