/*
 * Checks ClientManager against a ServiceAPI with BroadcastNode peers, through a factory whose
 * client DataHandler records each value and answers "answer" through acceptAt. A node's receiver
 * collects what goes back, so the test sees both the handled values and the answers. The first
 * test covers client reuse, the result codes of parseNodeData and dropping the client; the second
 * covers a peer with two nodes of the same id and name.
 */
package qnext.external.services.common.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.external.services.common.network.DataHandler;
import qnext.external.services.common.network.ValueAcceptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * A peer's node values reach the DataHandler of its client; answers go back on the peer's node.
 */
public class ClientManagerTest {
	/**
	 * JUnit makes a new instance for each test, so both lists start empty in each one.
	 */
	private final List<Object> handled = new ArrayList<Object>();
	private final List<Object> sent = new ArrayList<Object>();

	private final ClientFactory factory = new ClientFactory() {
		public KBaseClient newClientObject(CommonAPI api, BroadcastNode node, Object serviceRef) {
			KBaseClient client = new KBaseClient(api, node);
			client.setDataHandler(new DataHandler() {
				public boolean handleData(ValueAcceptor source, ThreadInfo info, int params, Object value) {
					handled.add(value);
					return source.acceptAt(params, "answer");
				}
			});
			return client;
		}
	};

	@Test
	public void routesPeerValuesAndDropsTheClientWithItsLastNode() {
		ServiceAPI api = new ServiceAPI();
		BroadcastNode peer = new BroadcastNode(7, "ann");
		api.addPeer(peer);
		peer.setReceiver((node, value) -> sent.add(value));
		ClientManager manager = new ClientManager(api, factory);

		KBaseClient client = manager.getOrCreateClient(false, peer, null);
		// A second request for the same peer returns the client made by the first.
		assertSame(client, manager.getOrCreateClient(false, peer, null));
		assertEquals("ann", client.getThreadLabel());

		byte[] data = { 1, 2, 3 };
		// 0 when the byte array reached the handler; the array is passed on unchanged.
		assertEquals(0, manager.parseNodeData(peer, data));
		assertArrayEquals(data, (byte[]) handled.get(0));
		assertEquals("answer", sent.get(0));

		assertEquals("only byte arrays are node values", 2, manager.parseNodeData(peer, "text"));
		assertEquals("no client for an unknown peer", 1, manager.parseNodeData(new BroadcastNode(8, "bob"), data));

		// After this call the manager holds no client for the peer, which the next two assertions
		// check.
		manager.getPeerConnection(peer);
		assertEquals(0, manager.getClientCount());
		assertNull(manager.findClient(peer));
		manager.dispose();
	}

	@Test
	public void answersGoOnThePeersOtherNodeOnceOneOfItsNodesIsGone() {
		ServiceAPI api = new ServiceAPI();
		BroadcastNode first = new BroadcastNode(7, "ann");
		BroadcastNode second = new BroadcastNode(7, "ann");
		api.addPeer(first);
		api.addPeer(second);
		// Only the second node has a receiver, so a collected answer shows it went out on that
		// node.
		second.setReceiver((node, value) -> sent.add(value));
		ClientManager manager = new ClientManager(api, factory);

		// Both nodes belong to one peer, so they share a single client.
		assertSame(manager.getOrCreateClient(false, first, null), manager.getOrCreateClient(false, second, null));
		manager.getPeerConnection(first);
		assertEquals(0, manager.parseNodeData(second, new byte[] { 1 }));
		assertEquals("answer", sent.get(0));
		manager.dispose();
	}
}
