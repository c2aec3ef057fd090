/*
 * Checks how JukeboxQuery reads a request path and query string given through RawExchange. It
 * covers the uid taken from the first path segment or from the uid parameter, playlist detection
 * from the file name, id parts from a media file name or the songId parameter, and the quality
 * flag.
 */
package qnext.external.services.jukebox.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.common.http.RawExchange;

// The jukebox's ids come from the parameters, else from the path.
public class JukeboxQueryTest {
	private static JukeboxQuery query(String path, String params) {
		return new JukeboxQuery(new RawExchange(path, params).connect);
	}

	@Test
	public void idsComeFromParametersElseFromThePath() {
		assertEquals(123L, query("/123/Songs.xml", null).getUid());
		// The digits after "Songs" in the file name do not change the uid, which comes from the
		// first path segment.
		assertEquals(123L, query("/123/Songs1373.m3u", null).getUid());
		assertFalse(query("/123/Songs.js", null).isPlaylist());
		JukeboxQuery playlist = query("/77/playlistSongs.js", null);
		assertTrue(playlist.isPlaylist() && 77L == playlist.getUid());
		assertEquals(9L, query("/123/Categories.js", "uid=9").getUid());
		// An undecodable escape in the uid parameter gives -1, while no id in either place gives
		// 0.
		assertEquals(-1L, query("/", "uid=%25zz").getUid());
		assertEquals(0L, query("/", null).getUid());
		assertArrayEquals(new String[] {"555", "mp3"}, query("/555.mp3", null).getIdParts());
		// The songId parameter replaces the id from the path, and the extension part is then null.
		assertArrayEquals(new String[] {"8", null}, query("/555.amr", "songId=8").getIdParts());
		// Only the value high sets high quality here; LOW does not.
		assertTrue(query("/", "quality=high").isHighQuality() && !query("/", "quality=LOW").isHighQuality());
	}
}
