// Stand-in for the host's RTSP server: a small RTSP/1.0 responder on a TCP port of 127.0.0.1 only. For
// the bucket id that ends the request URL it answers OPTIONS and DESCRIBE (an SDP of one AMR-WB audio
// track per MediaInfo track, with its name and duration from the MediaLookup). SETUP takes only
// RTP/AVP/TCP interleaved transport (other transports get "461 Unsupported Transport") and answers with
// a session; PLAY answers 200, then reads the MediaLookup's data source of the bucket to its end and
// sends its bytes as they are on the same connection, in '$'-framed interleaved blocks on channel 0
// (no RTP packets, no timing); TEARDOWN stops that. The rest is answered "501 Not Implemented" and the
// stream port carries nothing. Connections beyond the maximum are closed at once.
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.protocol.DataSource;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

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

	/** Answers the client's requests until it closes the connection; PLAY sends the data on it. */
	private void serve(Socket client) {
		String session = String.valueOf(client.getPort());
		String setUp = null; // the bucket of the session
		AtomicBoolean stopped = new AtomicBoolean();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			for (String line = in.readLine(); null != line; line = in.readLine()) {
				String[] request = line.trim().split(" ");
				if (request.length < 3) {
					continue;
				}
				String cseq = "0";
				String transport = "";
				int bodyLength = 0;
				for (String header = in.readLine(); null != header && header.length() > 0; header = in.readLine()) {
					int colon = header.indexOf(':');
					String name = colon < 0 ? header : header.substring(0, colon).trim();
					String value = colon < 0 ? "" : header.substring(colon + 1).trim();
					if ("CSeq".equalsIgnoreCase(name)) {
						cseq = value;
					} else if ("Content-Length".equalsIgnoreCase(name)) {
						bodyLength = Integer.parseInt(value);
					} else if ("Transport".equalsIgnoreCase(name)) {
						transport = value;
					}
				}
				in.skip(bodyLength);
				byte[] answer;
				DataSource source = null;
				if ("SETUP".equals(request[0])) {
					boolean interleaved = transport.startsWith("RTP/AVP/TCP") && transport.contains("interleaved");
					setUp = interleaved ? found(bucketOf(request[1])) : null;
					if (null != setUp) {
						answer = response("200 OK", cseq, "Session: " + session + "\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n", null);
					} else {
						answer = response(interleaved ? "404 Not Found" : "461 Unsupported Transport", cseq, "", null);
					}
				} else if ("PLAY".equals(request[0])) {
					source = null == setUp ? null : lookup.getDataSource(setUp);
					if (null != source) {
						answer = response("200 OK", cseq, "Session: " + session + "\r\nRange: npt=0-\r\n", null);
					} else {
						answer = response(null == setUp ? "455 Method Not Valid in This State" : "500 Internal Server Error", cseq, "", null);
					}
				} else if ("TEARDOWN".equals(request[0])) {
					stopped.set(true);
					setUp = null;
					answer = response("200 OK", cseq, "Session: " + session + "\r\n", null);
				} else {
					answer = respond(request[0], request[1], cseq);
				}
				synchronized (out) {
					out.write(answer);
					out.flush();
				}
				if (null != source) {
					stopped.set(true);
					stopped = new AtomicBoolean();
					send(source, out, stopped);
				}
			}
		} catch (IOException ex) {
			// the connection is gone
		} catch (NumberFormatException ex) {
			// a malformed request: drop the connection
		} finally {
			stopped.set(true);
			synchronized (this) {
				clients.remove(client);
			}
			close(client);
		}
	}

	/** The bucket id when the lookup finds its media, else null. */
	private String found(String bucketId) {
		try {
			return null != lookup && null != bucketId && null != lookup.findMedia(bucketId) ? bucketId : null;
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/** Reads the data source to its end on a thread of its own, each read sent as a block on channel 0. */
	private static void send(final DataSource source, final OutputStream out, final AtomicBoolean stopped) {
		Thread sender = new Thread("RTSP play") {
			public void run() {
				try {
					source.connect();
					source.start();
					PullSourceStream stream = ((PullDataSource) source).getStreams()[0];
					byte[] block = new byte[4 + 4096];
					block[0] = '$';
					for (int n = stream.read(block, 4, 4096); n > 0 && false == stopped.get(); n = stream.read(block, 4, 4096)) {
						block[2] = (byte) (n >> 8);
						block[3] = (byte) n;
						synchronized (out) {
							out.write(block, 0, 4 + n);
							out.flush();
						}
					}
					source.stop();
					source.disconnect();
				} catch (IOException ex) {
					// the connection is gone
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	private byte[] respond(String method, String url, String cseq) {
		if ("OPTIONS".equals(method)) {
			return response("200 OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n", null);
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
