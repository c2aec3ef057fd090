// Stand-in for the host's API of a service's server: thread ids of the server and of its peers,
// and the names of the users behind them. The launcher adds the peers it connects.
package qnext.services.api;

import java.util.HashMap;
import java.util.Map;

import qnext.client.implement.PeerNodeAPI;
import qnext.peernode.transfer.LocalFileTransfer;

public class ServiceAPI extends CommonAPI {
	private final BroadcastNode serverNode = new BroadcastNode(1, System.getProperty("user.name"));
	private final Map<Integer, BroadcastNode> peers = new HashMap<Integer, BroadcastNode>();

	public ServiceAPI() {
		addPeer(serverNode);
	}

	public synchronized void addPeer(BroadcastNode node) {
		peers.put(node.getThreadID(), node);
	}

	public BroadcastNode getServerNode() {
		return serverNode;
	}

	public int getServerThreadID() {
		return serverNode.getThreadID();
	}

	public int getActiveThreadID(BroadcastNode node) {
		return node.getThreadID();
	}

	public synchronized String getUser(int threadID) {
		BroadcastNode node = peers.get(threadID);
		return (null == node) ? null : node.getUserName();
	}

	/** The host's peer-node APIs by name: here only the file transfer ("File Transfer"). */
	public PeerNodeAPI accessPeerNodeAPI(String name) {
		return LocalFileTransfer.NAME.equals(name) ? LocalFileTransfer.forThread(getServerThreadID()) : null;
	}
}
