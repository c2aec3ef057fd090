/*
 * Checks request parsing by RequestContext and the answers ResponseSender writes into a
 * RawExchange: status line, content type, length, encoding, dates and body for each kind of
 * response. Each answer is read back from the raw bytes, so the tests see exactly what would go
 * out on the connection.
 */
package qnext.external.services.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

// A request given as an HTTPConnect, read by RequestContext and answered by ResponseSender.
public class ResponseSenderTest {
	@Test
	public void readsParametersAndHeadersWithoutUserAgent() {
		// The header is sent as lower-case cookie and looked up as Cookie, so names match without
		// regard to case; with no User-Agent none of the browser checks holds.
		RequestContext request = new RequestContext(new RawExchange("/list", "a=1&b=x%20y&on=yes", "cookie: s=5").connect);
		assertEquals("x y", request.getParam("b"));
		assertEquals(1, request.getIntParam("a", -1));
		// The value of b is not a number, so the default -1 comes back.
		assertEquals(-1, request.getIntParam("b", -1));
		assertTrue(request.getBooleanParam("on"));
		assertEquals("s=5", RequestContext.getHeader(request.getConnect(), "Cookie"));
		assertFalse(request.isRoot() || request.isInternetExplorer() || request.isIE7());
	}

	@Test
	public void answersTypedBodies() {
		RawExchange xml = send(new RawExchange("/", null), new ResponseSender(ResponseCodes.RC_XML, "<a/>"));
		assertEquals("HTTP/1.1 200 OK", xml.status());
		assertEquals("application/xml", xml.header("Content-Type"));
		// Content-Length counts the bytes of the body: "<a/>" is four.
		assertEquals("4", xml.header("Content-Length"));
		assertEquals("<a/>", xml.text());
		// A StringBuffer body is accepted too; the accented character survives because text()
		// decodes UTF-8, the charset the header names.
		RawExchange js = send(new RawExchange("/", null), new ResponseSender(ResponseCodes.RC_JAVASCRIPT, new StringBuffer("f('\u00e9');")));
		assertEquals("application/x-javascript; charset=UTF-8", js.header("Content-Type"));
		assertEquals("f('\u00e9');", js.text());
		RawExchange html = send(new RawExchange("/", null), new ResponseSender(ResponseCodes.RC_HTML, "<p>\u266a</p>"));
		assertEquals("text/html; charset=UTF-8", html.header("Content-Type"));
		assertEquals("<p>\u266a</p>", html.text());
	}

	@Test
	public void gzipsWhenAcceptEncodingAllowsAndDates() throws Exception {
		// gzip is chosen though it comes after deflate in the list; the third argument becomes the
		// Last-Modified header in the form formatDate gives.
		RawExchange x = send(new RawExchange("/", null, "Accept-Encoding: deflate, gzip"),
				new ResponseSender(ResponseCodes.RC_JSON, "cb({});", 1200000000000L));
		assertEquals("gzip", x.header("Content-Encoding"));
		assertEquals("text/json; charset=UTF-8", x.header("Content-Type"));
		assertEquals("Thu, 10 Jan 2008 21:20:00 GMT", x.header("Last-Modified"));
		assertEquals("Thu, 10 Jan 2008 21:20:00 GMT", ResponseSender.formatDate(new Date(1200000000000L)));
		// The body is gzip-compressed and must be unpacked before it can be read as text.
		byte[] plain = new GZIPInputStream(new ByteArrayInputStream(x.body())).readAllBytes();
		assertEquals("cb({});", new String(plain, StandardCharsets.UTF_8));
	}

	@Test
	public void answersNotFoundRedirectAndNotModified() {
		RawExchange missing = send(new RawExchange("/", null), new ResponseSender(ResponseCodes.RC_NOT_FOUND, null));
		assertEquals("HTTP/1.1 404 Not Found", missing.status());
		RawExchange moved = send(new RawExchange("/", null), new ResponseSender(ResponseCodes.RC_REDIRECT, "/jukebox/"));
		assertEquals("HTTP/1.1 301 Moved Permanently", moved.status());
		assertEquals("/jukebox/", moved.header("Location"));
		// If-Modified-Since is the current time, so the resource counts as unchanged: the status
		// is 304 and none of the nine body bytes are sent.
		String since = "If-Modified-Since: " + ResponseSender.formatDate(new Date());
		RawExchange cached = send(new RawExchange("/", "png=a.png", since), new ResponseSender(ResponseCodes.RC_PNG, new byte[9]));
		assertEquals("HTTP/1.1 304 Not Modified", cached.status());
		assertEquals(0, cached.body().length);
	}

	private static RawExchange send(RawExchange x, ResponseSender sender) {
		// send must report success for every kind of answer, 404 and 304 included.
		assertTrue(sender.send(x.connect));
		return x;
	}
}
