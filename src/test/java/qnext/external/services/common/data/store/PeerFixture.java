package qnext.external.services.common.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.MessageSink;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.interf.SinkExchange;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.jukebox.client.graph.ClientGraph;
import qnext.external.services.jukebox.media.nodes.NodeRoot;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.lib.graph.core.Status;
import qnext.services.Launcher;
import qnext.services.api.BroadcastNode;

/**
 * A Jukebox server on a music folder of the library fixture, and node stores joined to it in this
 * process through the launcher's relay, as a client node joins them.
 */
public final class PeerFixture {
	public final File music;
	public final File account;
	public final Launcher launcher;

	private PeerFixture(File music, File account, Launcher launcher) {
		this.music = music;
		this.account = account;
		this.launcher = launcher;
	}

	/**
	 * Each start takes the next number, 701 for the first, so fixtures in one process get
	 * different ones.
	 */
	private static int libraries = 700;

	/** Starts the server on a music folder of that name and waits for its library. */
	public static PeerFixture start(String name) throws Exception {
		File music = LibraryFixture.music(name);
		File account = LibraryFixture.account(name + "-account", String.valueOf(++libraries));
		Launcher launcher = LibraryFixture.serve(account, LibraryFixture.freePort(), music);
		return new PeerFixture(music, account, launcher);
	}

	/**
	 * A node store joined to the server as a client node joins it: in a client graph with the jukebox
	 * node types, an exchange of messages with the launcher's relay and the given components (bound
	 * and started by the graph).
	 * @param cache its cache, null for none
	 * @param sent takes every message the store sends, null for none
	 */
	public NodeStore join(Cache cache, final List sent, Object... components) throws Exception {
		// The sink is set later by the graph through setOutputSink; until then the server side has
		// nothing to deliver to. The array lets the lambda see the later value.
		final MessageSink[] toStore = new MessageSink[1];
		final BroadcastNode server = launcher.connect((node, value) -> toStore[0].deliver(value));
		SinkExchange exchange = new SinkExchange() {
			public MessageSink getListener() {
				// Each message is recorded before it goes to the server, so the list holds every
				// request the store sent.
				return message -> {
					if (null != sent) {
						sent.add(message);
					}
					server.setValue(message);
				};
			}

			public void setOutputSink(MessageSink sink) {
				toStore[0] = sink;
			}
		};
		NodeStore store = new NodeStore(cache);
		store.init();
		ClientGraph graph = new ClientGraph(exchange.getClass());
		graph.getRegistry().register(exchange);
		graph.getRegistry().register(store);
		graph.getRegistry().register(new NodeRoot());
		for (Object component : components) {
			graph.getRegistry().register(component);
		}
		// A graph that does not prepare and start fails the join rather than returning a store.
		assertEquals(Status.PREPARED, graph.prepare());
		assertEquals(Status.SUCCESS, graph.start());
		return store;
	}

	public void close() {
		launcher.close();
	}

	/** Fetches the node and waits for it. */
	public static TreeNode2 fetch(NodeStore store, Duid duid) throws InterruptedException {
		final LinkedBlockingQueue nodes = new LinkedBlockingQueue();
		store.fetch(duid, nodes::add);
		// Waits at most 30 seconds. A null result fails naming the id.
		TreeNode2 node = (TreeNode2) nodes.poll(30, TimeUnit.SECONDS);
		assertNotNull("node " + duid, node);
		return node;
	}

	/** The child of the list whose Name or Title is the given one. */
	public static TreeNode2 child(NodeStore store, TreeNode2 list, String name) throws InterruptedException {
		ChildList.Entries children = ((ChildList) list).getChildList();
		// Children are fetched in order up to the match, matched by Name or else Title, and the
		// first match wins. No match throws.
		for (int i = 0; i < children.getCount(); i++) {
			TreeNode2 child = fetch(store, children.getDuid(i));
			String label = ((PropertyInterface) child).getProperty().getString("Name");
			if (name.equals(label) || name.equals(((PropertyInterface) child).getProperty().getString("Title"))) {
				return child;
			}
		}
		throw new AssertionError("no child " + name + " in " + list);
	}
}
