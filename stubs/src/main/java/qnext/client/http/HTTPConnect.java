// Stand-in for the host's HTTP exchange handed to a service: the parsed request, the response
// written back, and the ids of the peer session it came through (0 for a local listener).
package qnext.client.http;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class HTTPConnect {
	public final Request request;
	public final Response response;
	private final int sessionID;
	private final int sourceUID;
	private final int destinationUID;

	public HTTPConnect(Request request, Response response, int sessionID, int sourceUID, int destinationUID) {
		this.request = request;
		this.response = response;
		this.sessionID = sessionID;
		this.sourceUID = sourceUID;
		this.destinationUID = destinationUID;
	}

	/** A local exchange: the response is written as raw HTTP to the stream. */
	public HTTPConnect(String method, String path, String queryString, Map<String, List<String>> headers, byte[] body,
			OutputStream out) {
		this(new Request(method, path, queryString, headers, body), new Response(out), 0, 0, 0);
	}

	public String getResource() {
		return request.getResource();
	}

	public int getSessionID() {
		return sessionID;
	}

	public int getSourceUID() {
		return sourceUID;
	}

	public int getDestinationUID() {
		return destinationUID;
	}

	public void closeConnection() {
		response.close();
	}
}
