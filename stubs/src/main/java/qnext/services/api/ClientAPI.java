// Stand-in for the host's API of a service's client: the thread id and user of this client's own
// node (the launcher gives the node it connects; alone, a client is thread 2 of the local user), its
// start parameters and its data for the peer's service.
package qnext.services.api;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.PeerServiceDescriptor;
import qnext.peernode.transfer.LocalFileTransfer;

public class ClientAPI extends CommonAPI {
	private final BroadcastNode clientNode;

	/** The host's resource access of the peer's service (the launcher gives the server's resource API). */
	public Object resource;

	public ClientAPI() {
		this(new BroadcastNode(2, System.getProperty("user.name")));
	}

	public ClientAPI(BroadcastNode clientNode) {
		this.clientNode = clientNode;
	}

	/** The local user's id. */
	public int getLocalID() {
		return clientNode.getThreadID();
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

	/** A parameter the client was started with: the system property qnext.param.&lt;name&gt;. */
	public String getParam(String name) {
		return System.getProperty("qnext.param." + name);
	}

	/** The client's own data for the peer's service (kept in the account's instance data). */
	public void setInstanceData(PeerServiceDescriptor descriptor, String data) {
		setInstanceData(getZoneName() + ".client", data, false);
	}

	public Object getInstanceData(PeerServiceDescriptor descriptor) {
		return getInstanceData(getZoneName() + ".client");
	}

	/** The host's peer-node APIs by name: here only the file transfer ("File Transfer"). */
	public PeerNodeAPI accessPeerNodeAPI(String name) {
		return LocalFileTransfer.NAME.equals(name) ? LocalFileTransfer.forThread(getClientThreadID()) : null;
	}
}
