/*
 * Collects the bytes a handler writes for one request and splits them at the first blank line into
 * status line, headers and body for assertions.
 */
package qnext.external.services.common.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.client.http.HTTPConnect;

// A GET request given as an HTTPConnect (headers as "Name: value"); its raw HTTP answer is kept.
public class RawExchange {
	/**
	 * Holds the whole answer; each reader decodes it anew, so they can be called in any order once
	 * the answer is written.
	 */
	public final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public final HTTPConnect connect;

	public RawExchange(String path, String query, String... headers) {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (String h : headers) {
			// The name is what precedes the first colon and the value the trimmed rest; a header
			// without a colon throws, and a repeated name keeps only its last value.
			map.put(h.substring(0, h.indexOf(':')), Arrays.asList(h.substring(h.indexOf(':') + 1).trim()));
		}
		connect = new HTTPConnect("GET", path, query, map, null, out);
	}

	public String raw() {
		// ISO-8859-1 maps each byte to one char, so offsets found in this string equal byte
		// offsets in out, which body relies on.
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	public String status() {
		return raw().substring(0, raw().indexOf("\r\n"));
	}

	public String header(String name) {
		for (String line : raw().substring(0, raw().indexOf("\r\n\r\n")).split("\r\n")) {
			// Matches the name plus colon and space without regard to case.
			if (line.regionMatches(true, 0, name + ": ", 0, name.length() + 2)) return line.substring(name.length() + 2);
		}
		return null;
	}

	public byte[] body() {
		return Arrays.copyOfRange(out.toByteArray(), raw().indexOf("\r\n\r\n") + 4, out.size());
	}

	public String text() {
		return new String(body(), StandardCharsets.UTF_8);
	}
}
