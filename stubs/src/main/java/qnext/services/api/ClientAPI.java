// Stand-in for the host's API of a service's client: the thread id and user of this client's own
// node (the launcher gives the node it connects; alone, a client is thread 2 of the local user).
package qnext.services.api;

public class ClientAPI extends CommonAPI {
	private final BroadcastNode clientNode;

	public ClientAPI() {
		this(new BroadcastNode(2, System.getProperty("user.name")));
	}

	public ClientAPI(BroadcastNode clientNode) {
		this.clientNode = clientNode;
	}

	public int getClientThreadID() {
		return clientNode.getThreadID();
	}

	public int getActiveThreadID(BroadcastNode node) {
		return node.getThreadID();
	}

	public String getClientName() {
		return clientNode.getUserName();
	}
}
