// Stand-in for the host's descriptor of a peer's service: the client version the peer runs and the
// data its server publishes (the service's client-server configuration string).
package qnext.client.user;

public class PeerServiceDescriptor {
	private final String clientVersion;
	private final String data;

	public PeerServiceDescriptor(String clientVersion, String data) {
		this.clientVersion = clientVersion;
		this.data = data;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getData() {
		return data;
	}
}
