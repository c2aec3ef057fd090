// Stand-in for the host's HTTP response of a service: it collects headers and text, then writes a
// real HTTP/1.1 response (status line, headers, body) to an output stream. The head is written once;
// raw bytes sent after it are the rest of a streamed body. A listener that writes the head itself
// (com.sun.net.httpserver) overrides writeHead.
package qnext.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Response {
	private static final String STATUS_OK = "HTTP/1.1 200 OK";
	private static final DateTimeFormatter HTTP_DATE =
		DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

	private final OutputStream out;
	private final List<String[]> headers = new ArrayList<String[]>();
	private final ByteArrayOutputStream text = new ByteArrayOutputStream();
	private boolean committed;
	private boolean closed;

	public Response(OutputStream out) {
		this.out = out;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] {name, value});
	}

	public void out(String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		text.write(bytes, 0, bytes.length);
	}

	public void out(StringBuffer s) {
		out(s.toString());
	}

	/** Sends the head with the given status line and, as body, the text given to out(). */
	public void commit(String statusLine, boolean close) {
		write(statusLine, text.toByteArray(), close);
		text.reset();
	}

	/**
	 * Sends a 200 head with the mime type and Last-Modified date; then the body, or, when it is
	 * null, nothing more: the body follows through send(byte[]).
	 */
	public boolean send(byte[] body, String mime, long lastModified, boolean close) {
		addHeader("Content-Type", mime);
		addHeader("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(lastModified)));
		return write(STATUS_OK, body, close);
	}

	/** Sends raw bytes: part of a body whose head has gone out. */
	public boolean send(byte[] raw) {
		if (closed) {
			return false;
		}
		try {
			out.write(raw);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Ends the exchange: closes the stream. */
	public void close() {
		if (!closed) {
			closed = true;
			try {
				out.close();
			} catch (IOException e) {
				// the peer has gone: nothing to end
			}
		}
	}

	/**
	 * Writes the status line and headers. The content length is that of the Content-Length header,
	 * -1 when it is absent or unknown (the body is streamed until the connection closes).
	 */
	protected void writeHead(String statusLine, List<String[]> headerList, long contentLength) throws IOException {
		StringBuilder head = new StringBuilder(statusLine.trim()).append("\r\n");
		for (String[] h : headerList) {
			head.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private boolean write(String statusLine, byte[] body, boolean close) {
		if (closed) {
			return false;
		}
		try {
			if (!committed) {
				committed = true;
				String length = findHeader("Content-Length");
				if (null == length && null != body) {
					length = String.valueOf(body.length);
					addHeader("Content-Length", length);
				}
				if (close) {
					addHeader("Connection", "close");
				}
				writeHead(statusLine, headers, parseLength(length));
			}
			if (null != body) {
				out.write(body);
			}
			out.flush();
		} catch (IOException e) {
			return false;
		}
		if (close) {
			close();
		}
		return true;
	}

	private String findHeader(String name) {
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(name)) {
				return h[1];
			}
		}
		return null;
	}

	private static long parseLength(String length) {
		try {
			return (null == length) ? -1 : Math.max(-1, Long.parseLong(length.trim()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
