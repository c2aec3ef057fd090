/*
 * Joins client NodeStores to a server started once for the class and checks what crosses between
 * them. Each test joins its own store through peer.join(cache, sent), with the messages the store
 * sends collected in `sent`; requested compares them with Wire.request(duid). The tests cover a
 * tag edit whose results come back and reach the file, a track served from a cache that persists
 * between joins, and the refetch that follows when the file's modification time moves forward.
 */
package qnext.external.services.common.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheManager;
import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.media.data.result.IdChangeResult;
import qnext.external.services.jukebox.media.data.result.TagEditRequest;
import qnext.external.services.jukebox.media.data.result.TagEditResult;
import qnext.external.services.lib.tagio.AudioTags;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.ClientAPI;

/**
 * A client's node store joined to the server: commands and their results, the cache between starts.
 */
public class NodeStoreTest {
	private static PeerFixture peer;
	private static ClientAPI api;

	@BeforeClass
	public static void start() throws Exception {
		peer = PeerFixture.start("node-store");
		api = new ClientAPI();
		// Client caches opened through CacheManager live under this account folder.
		api.setAccountPath(new File(peer.account, "client").getPath());
	}

	@AfterClass
	public static void stop() {
		peer.close();
	}

	/** The track of the title, browsed from the root through genre and Jazz. */
	static TreeNode2 track(NodeStore store, String title) throws InterruptedException {
		TreeNode2 genre = PeerFixture.child(store, PeerFixture.fetch(store, NodeSettings.ROOT_DUID), "genre");
		return PeerFixture.child(store, PeerFixture.child(store, genre, "Jazz"), title);
	}

	/** Whether the store asked the server for the node of the id. */
	static boolean requested(List sent, Duid duid) {
		for (Object message : sent) {
			// Byte arrays are compared by content; equals on the arrays themselves would only
			// match the same instance.
			if (Arrays.equals(Wire.request(duid), (byte[]) message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tagEditOfATrackReachesTheServerAndItsResultsComeBack() throws Exception {
		NodeStore store = peer.join(null, null);
		TreeNode2 track = track(store, "Moment's Notice");
		final LinkedBlockingQueue results = new LinkedBlockingQueue();
		// Only the fourth value is given; the test then finds that value as the file's genre tag.
		assertTrue(store.execute(new VersionedItem(track), new TagEditRequest(new Duid[] { track.getDuid() },
				new String[] { null, null, null, "Hard Bop" }, (item, result) -> results.add(result))));

		// Results come in order: first an IdChangeResult carrying the track's old id, then the
		// TagEditResult.
		IdChangeResult change = (IdChangeResult) results.poll(30, TimeUnit.SECONDS);
		assertEquals(track.getDuid(), change.getOldId());
		TagEditResult done = (TagEditResult) results.poll(30, TimeUnit.SECONDS);
		assertFalse(done.isFailed() || done.isUnchanged());
		Map tags = new HashMap();
		AudioTags.readTags(new File(peer.music, "jazz/moment.mp3"), tags);
		assertEquals("Hard Bop", tags.get(TagKeys.getInstance().GENRE_KEY));
		store.dispose();
	}

	@Test
	public void aTrackComesFromTheCacheNextStartUntilTheServerListsANewerVersion() throws Exception {
		// The first join fills the "cache-job" cache; the second join opens it again and must take
		// the track from it without requesting it.
		TreeNode2 fetched = track(peer.join(CacheManager.open(api, "cache-job"), null), "So What");

		List sent = new ArrayList();
		TreeNode2 cached = track(peer.join(CacheManager.open(api, "cache-job"), sent), "So What");
		assertTrue(cached.isLoadedFromCache());
		assertFalse(requested(sent, fetched.getDuid()));
		assertEquals(fetched.getVersion(), cached.getVersion());
		assertEquals(((PropertyInterface) fetched).getProperty(), ((PropertyInterface) cached).getProperty());

		File file = new File(peer.music, "jazz/sowhat.mp3");
		// Moving the file's time forward a minute gives the track a newer version, which the next
		// join must request from the server.
		assertTrue(file.setLastModified(file.lastModified() + 60000));
		sent.clear();
		Cache cache = CacheManager.open(api, "cache-job");
		TreeNode2 newer = track(peer.join(cache, sent), "So What");
		assertFalse(newer.isLoadedFromCache());
		assertTrue(requested(sent, fetched.getDuid()));
		assertEquals(new DataSettings(file.lastModified()), newer.getVersion());
		// A node set to the newer version loads from the cache, so the refetch was stored there.
		TreeNode2 kept = new TrackNode(new NodeSpec(fetched.getDuid(), NodeType.RECEIVER, new DataTree(cache)));
		kept.updateVersion(newer.getVersion());
		assertTrue("the cache holds the newer version", kept.loadFromCache());
	}

	@Test
	public void aKeptNodeIsUsedOnlyWhileItsListNamesNoNewerVersion() throws Exception {
		List sent = new ArrayList();
		NodeStore store = peer.join(CacheManager.open(api, "version-rule"), sent);
		TreeNode2 track = track(store, "Blue Train");
		sent.clear();
		// While the list names no newer version, fetch returns the same instance and sends
		// nothing.
		assertTrue(track == PeerFixture.fetch(store, track.getDuid()));
		assertTrue(sent.isEmpty());

		File file = new File(peer.music, "jazz/blue.mp3");
		assertTrue(file.setLastModified(file.lastModified() + 60000));
		TreeNode2 newer = track(store, "Blue Train");
		assertTrue(requested(sent, track.getDuid()));
		assertEquals(new DataSettings(file.lastModified()), newer.getVersion());
		// After the refetch the store maps the id to the newer node.
		assertTrue(newer == store.duidToNode(track.getDuid()));
	}
}
