/*
 * Checks how a RequestContext reads the output a request asks for and its byte range, and how a
 * base RequestHandler answers page, style sheet, refused and missing requests. Requests are built
 * through RawExchange, so no socket is opened and each answer is read back from the exchange's
 * bytes.
 */
package qnext.external.services.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Rules: the output a request asks for (its type, format and the base handler's answer), its byte range.
public class RequestContextTest {
	/**
	 * The initializer adds one style sheet and sets the app name; the page test expects both in
	 * the generated page.
	 */
	private final RequestHandler handler = new RequestHandler(null) {
		{
			styleSheets.add("style.css");
			appName = "QnextJukebox";
		}
	};

	@Test
	public void requestChoosesTypeAndFormat() {
		assertEquals(ResponseCodes.RC_HTML, handler.getRequestType(context("/", "html=index.html", null)));
		assertEquals(ResponseCodes.RC_JAVASCRIPT, handler.getRequestType(context("/", "script=a.js", null)));
		// With gif and html both given the type is expected to be GIF.
		assertEquals(ResponseCodes.RC_GIF, handler.getRequestType(context("/", "gif=a.gif&html=b", null)));
		// With no type parameter the type is -1, and the output format comes from the path's
		// extension unless an output parameter names another.
		assertEquals(-1, handler.getRequestType(context("/1/Songs.xml", null, null)));
		assertEquals("xml", context("/1/Songs.xml", null, null).getOutputFormat());
		assertEquals("m3u", context("/1/Songs.xml", "output=m3u", null).getOutputFormat());
		assertTrue(context("/", "output=xml", null).isXmlOutput());
		RequestContext xml = context("/1/Categories.xml", null, null);
		xml.setFormat("xml");
		assertTrue(xml.isXmlOutput() && !xml.isJson());
		RequestContext js = context("/1/Categories.js", null, null);
		js.setFormat("json");
		assertTrue(js.isJson() && !js.isXmlOutput());
	}

	@Test
	public void handlerAnswersPageStyleRefusalAndMissing() {
		assertEquals("text/html; charset=UTF-8", process("/", null).header("Content-Type"));
		String page = process("/", null).text();
		assertTrue(page.contains("<title>QnextJukebox</title>") && page.contains("href=\"?style=style.css\""));
		assertTrue(page.contains("<body><h1>Jukebox</h1>"));
		assertEquals("body { color: black; }\n", process("/", "style=style.css").text());
		assertEquals("text/css", process("/style.css", null).header("Content-Type"));
		// A page name that climbs out of the folder with .. is refused with 403 rather than
		// served.
		assertEquals("HTTP/1.1 403 Forbidden", process("/", "html=../RequestContextTest.class").status());
		assertEquals("HTTP/1.1 404 Not Found", process("/missing.js", null).status());
	}

	@Test
	public void rangeHeaderGivesFirstAndLastByte() {
		// Values are first and last byte with -1 for an open end: bytes=500- gives 500 and -1, and
		// the suffix form bytes=-500 gives -1 and 500; another unit or no header gives null.
		assertArrayEquals(new int[] {0, 499}, context("/1.mp3", null, "bytes=0-499").getRange());
		assertArrayEquals(new int[] {500, -1}, context("/1.mp3", null, "bytes=500-").getRange());
		assertArrayEquals(new int[] {-1, 500}, context("/1.mp3", null, "bytes=-500").getRange());
		assertNull(context("/1.mp3", null, "items=0-1").getRange());
		assertNull(context("/1.mp3", null, null).getRange());
	}

	private RawExchange process(String path, String query) {
		RawExchange x = new RawExchange(path, query);
		// Every request here must be reported as handled, the refused and missing ones included,
		// since they still get an answer.
		assertTrue(handler.process(x.connect, 1));
		return x;
	}

	private static RequestContext context(String path, String query, String range) {
		// Only a non-null range adds a Range header.
		RawExchange x = null == range ? new RawExchange(path, query) : new RawExchange(path, query, "Range: " + range);
		return new RequestContext(x.connect);
	}
}
