/*
 * Joins a client NodeStore to a server started once for the class, with a Cache in the peer's
 * account folder behind the store, and binds each representation to a registry that holds that
 * store. show drives a ChildListRepresentation's input and reads its ChildListMessages back
 * through a queue: first one entry for the parent, holding the child count, then one message for
 * each child. The second test reads a track's properties through PropertyRepresenter, pushes a
 * title change, and checks the change both in the next output and in a TrackNode loaded from the
 * same cache.
 */
package qnext.external.services.common.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.ChildListMessage;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.ChildListOutput;
import qnext.external.services.common.data.interf.ChildSelectRepresentation;
import qnext.external.services.common.data.interf.PropertyOutput;
import qnext.external.services.common.data.interf.PropertySelectRepresentation;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.data.store.PeerFixture;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * Representations of the server's nodes on a client joined to the server through the launcher's relay.
 */
public class RepresentationPeerTest {
	/**
	 * All four fields are shared by both tests; set in join and released in close.
	 */
	private static PeerFixture peer;
	private static Cache cache;
	private static NodeStore store;
	/**
	 * Representations bound in either test take their components from this one registry.
	 */
	private static final ComponentRegistry registry = new ComponentRegistry();

	@BeforeClass
	public static void join() throws Exception {
		peer = PeerFixture.start("representation");
		// The folder is created before the Cache is opened on it.
		File folder = new File(peer.account, "client-cache");
		folder.mkdirs();
		cache = new Cache(folder);
		store = peer.join(cache, null);
		registry.register(store);
	}

	@AfterClass
	public static void close() {
		store.dispose();
		peer.close();
	}

	/**
	 * The lifecycle must go to INITIALIZED and then to ACTIVE, so a representation that fails to
	 * bind stops the test here.
	 */
	private static void bind(AbstractRepresentation representation) {
		LifecycleHandler handler = representation.bind(registry);
		assertEquals(LifecycleState.INITIALIZED, handler.onInit());
		assertEquals(LifecycleState.ACTIVE, handler.onActivate());
	}

	/**
	 * Shows the node and waits for its children: the parent's entry comes first, then one per child.
	 * @return the Duid of each child by its Name, or for a track its Title / Artist
	 */
	private static Map<String, Duid> show(ChildSelectRepresentation in, LinkedBlockingQueue<ChildListMessage> messages,
			Duid duid) throws InterruptedException {
		in.onSelect(duid);
		// An update carrying an empty String array is what asks the selected node for its child
		// list.
		in.update(new Event(new String[0]));
		ChildEntry parent = take(messages, duid);
		// Index -1 marks the parent's entry; the children's indexes run from 0 to count - 1.
		assertEquals(-1, parent.getIndex());
		assertEquals(duid, parent.getItem().getDuid());
		Map<String, Duid> children = new TreeMap<String, Duid>();
		Set<Integer> indexes = new TreeSet<Integer>();
		// Exactly count further messages are read. Each must repeat the count, and indexes.add
		// fails on a duplicate, so with a count of 3 the indexes must be 0, 1 and 2 in some order.
		for (int i = 0; i < parent.getCount(); i++) {
			ChildEntry child = take(messages, duid);
			assertEquals(parent.getCount(), child.getCount());
			assertTrue(indexes.add(child.getIndex()) && 0 <= child.getIndex() && child.getIndex() < parent.getCount());
			MediaProperties properties = child.getProperties();
			// Tracks are keyed "Title / Artist" and other nodes by Name; the TreeMap keeps the
			// keys sorted, which the string comparisons in the tests rely on.
			children.put(properties.containsKey("Title") ? properties.getString("Title") + " / " + properties.getString("Artist")
					: properties.getString("Name"), child.getItem().getDuid());
		}
		System.out.println(duid + ": " + children);
		return children;
	}

	private static ChildEntry take(LinkedBlockingQueue<ChildListMessage> messages, Duid parent) throws InterruptedException {
		// A 30-second timeout yields null, which assertNotNull reports with the parent's id.
		ChildListMessage message = messages.poll(30, TimeUnit.SECONDS);
		assertNotNull("a message for " + parent, message);
		assertEquals(parent, message.getParent());
		// Each message must belong to the expected parent and carry exactly one entry.
		assertEquals(1, message.getEntries().length);
		return message.getEntries()[0];
	}

	@Test
	public void childListShowsTheRootThenCategoriesWithTheirChildren() throws Exception {
		LinkedBlockingQueue<ChildListMessage> messages = new LinkedBlockingQueue<ChildListMessage>();
		ChildListRepresentation list = new ChildListRepresentation();
		list.setOutUpdateRepresentation((ChildListOutput) event -> messages.add((ChildListMessage) event.getValue()));
		ChildSelectRepresentation in = (ChildSelectRepresentation) list.getInSelectRepresentation();
		bind(list);

		Map<String, Duid> categories = show(in, messages, NodeSettings.ROOT_DUID);
		assertTrue(categories.toString(), categories.containsKey("genre"));
		Map<String, Duid> genres = show(in, messages, categories.get("genre"));
		// Keys arrive sorted, so this string is fixed whatever order the children come in.
		assertEquals("[Jazz, Rock]", genres.keySet().toString());
		Map<String, Duid> jazz = show(in, messages, genres.get("Jazz"));
		// The Jazz node mixes tracks (Title / Artist keys) with artist nodes (Name keys) in one
		// sorted set.
		assertEquals("[Blue Train / John Coltrane, John Coltrane, Miles Davis, Moment's Notice / John Coltrane, "
				+ "So What / Miles Davis]", jazz.keySet().toString());
		list.dispose();
	}

	@Test
	public void propertyRepresenterShowsATrackAndMergesACacheUpdate() throws Exception {
		TreeNode2 rock = PeerFixture.child(store, PeerFixture.child(store, PeerFixture.fetch(store, NodeSettings.ROOT_DUID), "genre"), "Rock");
		Duid track = PeerFixture.child(store, rock, "Paint It Black").getDuid();
		LinkedBlockingQueue<MediaProperties> shown = new LinkedBlockingQueue<MediaProperties>();
		PropertyRepresenter representer = new PropertyRepresenter();
		representer.setOutUpdateRepresentation((PropertyOutput) event -> shown.add((MediaProperties) event.getValue()));
		PropertySelectRepresentation in = (PropertySelectRepresentation) representer.getInSelectRepresentation();
		bind(representer);

		in.onSelect(track);
		// A null value shows the selected track's properties as they stand.
		in.updateCache(new Event(null));
		MediaProperties properties = shown.poll(30, TimeUnit.SECONDS);
		assertEquals("Paint It Black", properties.getString("Title"));
		assertEquals("The Rolling Stones", properties.getString("Artist"));
		System.out.println(track + ": " + properties);

		// The update holds only Title; the output must still carry the old Artist, so the update
		// is merged into the properties rather than replacing them.
		MediaProperties update = new MediaProperties();
		update.setProperty("Title", "Paint It, Black");
		in.updateCache(new Event(update));
		properties = shown.poll(30, TimeUnit.SECONDS);
		assertEquals("Paint It, Black", properties.getString("Title"));
		assertEquals("The Rolling Stones", properties.getString("Artist"));
		// A new TrackNode over the same cache reads back the merged values, showing the change was
		// written to the cache.
		TrackNode cached = new TrackNode(new NodeSpec(track, NodeType.RECEIVER, new DataTree(cache)));
		assertTrue(cached.loadFromCache());
		assertEquals("Paint It, Black", cached.getProperty().getString("Title"));
		assertEquals("The Rolling Stones", cached.getProperty().getString("Artist"));
		System.out.println(track + " cached: " + cached.getProperty());
		representer.dispose();
	}
}
