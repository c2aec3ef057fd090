// Stand-in for the host's RTSP server: a small RTSP/1.0 responder on a TCP port of 127.0.0.1 only. For
// the bucket id that ends the request URL it answers OPTIONS and DESCRIBE (an SDP of one AMR-WB audio
// track per MediaInfo track, with its name and duration from the MediaLookup). There is no RTP
// transport: SETUP, PLAY and the rest are answered "501 Not Implemented" and the stream port carries
// nothing. Connections beyond the maximum are closed at once.
package com.qnext.media.rtsp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RtspManager {
	private final int rtspPort;
	private final int streamPort;
	private final int maxConnections;
	private final List<Socket> clients = new ArrayList<Socket>();
	private volatile MediaLookup lookup;
	private ServerSocket server;

	public RtspManager(int rtspPort, int streamPort, int maxConnections) {
		this.rtspPort = rtspPort;
		this.streamPort = streamPort;
		this.maxConnections = maxConnections;
	}

	public void setMediaLookup(MediaLookup lookup) {
		this.lookup = lookup;
	}

	/** Listens on the RTSP port; when the port cannot be had, says so and stays stopped. */
	public synchronized void startServer() {
		if (null != server) {
			return;
		}
		try {
			server = new ServerSocket(rtspPort, maxConnections, InetAddress.getLoopbackAddress());
		} catch (IOException ex) {
			System.err.println("RTSP server not started on port " + rtspPort + ": " + ex.getMessage());
			return;
		}
		final ServerSocket listening = server;
		Thread acceptor = new Thread("RTSP server " + rtspPort) {
			public void run() {
				accept(listening);
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stopServer() {
		close(server);
		server = null;
		for (Socket client : new ArrayList<Socket>(clients)) {
			close(client);
		}
		clients.clear();
	}

	private void accept(ServerSocket listening) {
		while (false == listening.isClosed()) {
			final Socket client;
			try {
				client = listening.accept();
			} catch (IOException ex) {
				return;
			}
			synchronized (this) {
				if (clients.size() >= maxConnections || listening != server) {
					close(client);
					continue;
				}
				clients.add(client);
			}
			Thread session = new Thread("RTSP session " + client.getPort()) {
				public void run() {
					serve(client);
				}
			};
			session.setDaemon(true);
			session.start();
		}
	}

	/** Answers the client's requests until it closes the connection. */
	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			for (String line = in.readLine(); null != line; line = in.readLine()) {
				String[] request = line.trim().split(" ");
				if (request.length < 3) {
					continue;
				}
				String cseq = "0";
				int bodyLength = 0;
				for (String header = in.readLine(); null != header && header.length() > 0; header = in.readLine()) {
					int colon = header.indexOf(':');
					String name = colon < 0 ? header : header.substring(0, colon).trim();
					String value = colon < 0 ? "" : header.substring(colon + 1).trim();
					if ("CSeq".equalsIgnoreCase(name)) {
						cseq = value;
					} else if ("Content-Length".equalsIgnoreCase(name)) {
						bodyLength = Integer.parseInt(value);
					}
				}
				in.skip(bodyLength);
				out.write(respond(request[0], request[1], cseq));
				out.flush();
			}
		} catch (IOException ex) {
			// the connection is gone
		} catch (NumberFormatException ex) {
			// a malformed request: drop the connection
		} finally {
			synchronized (this) {
				clients.remove(client);
			}
			close(client);
		}
	}

	private byte[] respond(String method, String url, String cseq) {
		if ("OPTIONS".equals(method)) {
			return response("200 OK", cseq, "Public: OPTIONS, DESCRIBE\r\n", null);
		}
		if (false == "DESCRIBE".equals(method)) {
			return response("501 Not Implemented", cseq, "", null);
		}
		String bucketId = bucketOf(url);
		MediaLookup media = lookup;
		MediaLookup.MediaInfo info = null;
		try {
			if (null != media && null != bucketId && null != media.findMedia(bucketId)) {
				info = media.getMediaInfo(bucketId);
			}
		} catch (NumberFormatException ex) {
			// not a bucket id
		} catch (RuntimeException ex) {
			return response("500 Internal Server Error", cseq, "", null);
		}
		if (null == info) {
			return response("404 Not Found", cseq, "", null);
		}
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- 0 0 IN IP4 127.0.0.1\r\n");
		sdp.append("s=").append(info.getName()).append("\r\n");
		sdp.append("c=IN IP4 0.0.0.0\r\n");
		sdp.append("t=0 0\r\n");
		sdp.append("a=control:*\r\n");
		sdp.append("a=range:npt=0-").append(info.getDuration()).append("\r\n");
		for (int track = 1; track <= info.getTrackCount(); track++) {
			sdp.append("m=audio 0 RTP/AVP 96\r\n");
			sdp.append("a=rtpmap:96 AMR-WB/16000/1\r\n");
			sdp.append("a=fmtp:96 octet-align=1\r\n");
			sdp.append("a=control:trackID=").append(track).append("\r\n");
		}
		String base = url.endsWith("/") ? url : url + "/";
		return response("200 OK", cseq, "Content-Base: " + base + "\r\nContent-Type: application/sdp\r\n",
				sdp.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] response(String status, String cseq, String headers, byte[] body) {
		StringBuilder head = new StringBuilder();
		head.append("RTSP/1.0 ").append(status).append("\r\n");
		head.append("CSeq: ").append(cseq).append("\r\n");
		head.append(headers);
		if (null != body) {
			head.append("Content-Length: ").append(body.length).append("\r\n");
		}
		head.append("\r\n");
		byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
		if (null == body) {
			return start;
		}
		byte[] all = new byte[start.length + body.length];
		System.arraycopy(start, 0, all, 0, start.length);
		System.arraycopy(body, 0, all, start.length, body.length);
		return all;
	}

	/** The first path segment of an rtsp://host:port/bucket[/track] URL, null when there is none. */
	private static String bucketOf(String url) {
		int scheme = url.indexOf("://");
		String path = scheme < 0 ? url : url.substring(scheme + 3);
		int slash = path.indexOf('/');
		if (scheme >= 0) {
			path = slash < 0 ? "" : path.substring(slash + 1);
		} else if (path.startsWith("/")) {
			path = path.substring(1);
		}
		int end = path.indexOf('/');
		String bucket = end < 0 ? path : path.substring(0, end);
		int query = bucket.indexOf('?');
		bucket = query < 0 ? bucket : bucket.substring(0, query);
		return bucket.length() == 0 ? null : bucket;
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (IOException ex) {
			// already closed
		}
	}
}
