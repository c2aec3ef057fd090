/*
 * Tests MediaResponse.send writing HTTP replies onto a RawExchange connection. In a sized stream
 * the header block is written once, the body chunks follow it, and the close command finishes the
 * response; any send after that returns false. Content types come from the path's extension or
 * from the query parameters.
 */
package qnext.external.services.jukebox.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.common.http.RawExchange;

// The jukebox codes answer a request given as an HTTPConnect.
public class MediaResponseTest {
	@Test
	public void streamsOneHeadThenChunksThenCloses() {
		// the handler's order for a sized stream: 116, 113, 114..., 115; no User-Agent header
		RawExchange x = new RawExchange("/42.mp3", null);
		// The length 6 matches the two three-byte chunks sent below, "abc" and "def".
		assertTrue(new MediaResponse(JukeboxCodes.CMD_CONTENT_LENGTH, Integer.valueOf(6)).send(x.connect));
		assertTrue(new MediaResponse(JukeboxCodes.CMD_CLOSE, null).send(x.connect));
		assertTrue(new MediaResponse(JukeboxCodes.CMD_PASS_16, "abc".getBytes()).send(x.connect));
		assertTrue(new MediaResponse(JukeboxCodes.CMD_PASS_16, "def".getBytes()).send(x.connect));
		MediaResponse stop = new MediaResponse(JukeboxCodes.CMD_PASS_17_CLOSE, null);
		// The closing command sends true and marks the response finished.
		assertTrue(stop.send(x.connect) && stop.getFinished());
		// The limit -1 keeps empty trailing pieces, so the number of pieces minus one is the
		// number of status lines; exactly 1 means the head was written once.
		assertEquals(1, x.raw().split("HTTP/1.1 ", -1).length - 1);
		assertEquals("6", x.header("Content-Length"));
		assertEquals("Close", x.header("Connection"));
		// The type follows the .mp3 extension of the path /42.mp3.
		assertEquals("audio/mpeg", x.header("Content-Type"));
		assertEquals("abcdef", x.text());
		// Once the response is finished, further chunks are refused with false.
		assertFalse(new MediaResponse(JukeboxCodes.CMD_PASS_16, "ghi".getBytes()).send(x.connect));

		RawExchange ie6 = new RawExchange("/42.mp3", null, "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0)");
		new MediaResponse(JukeboxCodes.CMD_CLOSE, null).send(ie6.connect);
		// For this MSIE 6.0 agent the Content-Length header is "-1", and no length command was
		// sent first.
		assertEquals("-1", ie6.header("Content-Length"));
	}

	@Test
	public void playlistsAndListingsGetTheirTypes() {
		RawExchange m3u = new RawExchange("/1/Songs.m3u", null);
		new MediaResponse(JukeboxCodes.CMD_SEND_M3U, "#EXTM3U\r\n7.mp3\r\n").send(m3u.connect);
		// The .m3u path gives audio/m3u, and the playlist text is sent unchanged.
		assertEquals("audio/m3u", m3u.header("Content-Type"));
		assertEquals("#EXTM3U\r\n7.mp3\r\n", m3u.text());
		RawExchange asx = new RawExchange("/", "playlist=1&output=asx");
		new MediaResponse(JukeboxCodes.CMD_SEND_TEXT, "<asx/>").send(asx.connect);
		// With output=asx the text reply gets the ASF type with a UTF-8 charset.
		assertEquals("video/x-ms-asf; charset=UTF-8", asx.header("Content-Type"));
		RawExchange songs = new RawExchange("/", "action=getSongs");
		new MediaResponse(JukeboxCodes.CMD_PASS_3B, "<songs/>").send(songs.connect);
		// action=getSongs gives an XML type, and the listing is sent as given.
		assertEquals("application/xml", songs.header("Content-Type"));
		assertEquals("<songs/>", songs.text());
	}
}
