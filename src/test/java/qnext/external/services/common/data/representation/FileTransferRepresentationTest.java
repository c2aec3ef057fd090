/*
 * Drives a client-side FileTransferRepresentation against a server started by PeerFixture and
 * checks what each transfer command does to the received file. The test puts the joined node
 * store, a KFileTransfer and a client aimed at the server's thread id into one ComponentRegistry,
 * which the representation binds to in start. Gate sits in the receive path: each confirmation
 * releases `asked` and then blocks until the test releases `allowed`, so the test can pause a
 * transfer before any byte is written. Finished entries land in Gate's queue, where the test
 * checks their status and the file on disk. The second test joins two KFileTransfer instances
 * directly to show that a refused receive is unregistered.
 */
package qnext.external.services.common.data.representation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.representation.navigation.TransferOutput;
import qnext.external.services.common.data.representation.navigation.TransferSelectRepresentation;
import qnext.external.services.common.data.representation.navigation.TransferSelectRepresentation.TransferCommand;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.data.store.PeerFixture;
import qnext.external.services.common.network.filetransfer.FileTransferEntry;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.event.Event;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.ServiceAPI;

/**
 * A client downloads a track of the server through the host's file transfer.
 */
public class FileTransferRepresentationTest {
	/**
	 * The first scenario sends this one event twice: the first send holds the transfer and the
	 * second resumes it.
	 */
	private static final Event PAUSE = new Event(new TransferCommand(TransferCommand.Type.PAUSE));

	/** The client's transfer listener: counts and holds the receive confirmations, keeps the finished transfers. */
	private static class Gate implements KFileTransfer.FileTransferListener {
		/**
		 * Released once for each confirmation request, so the test can wait until the receiver has
		 * been asked before it pauses.
		 */
		final Semaphore asked = new Semaphore(0);
		/**
		 * The test hands out these permits; each confirmation uses one, and a confirmation that
		 * gets none within 30 seconds returns false.
		 */
		final Semaphore allowed = new Semaphore(0);
		final LinkedBlockingQueue<FileTransferEntry> finished = new LinkedBlockingQueue<FileTransferEntry>();
		/**
		 * Volatile so that a value set on the test thread is seen by whichever thread calls
		 * confirmReceive2.
		 */
		volatile boolean refuse;

		public boolean confirmReceive2(FileTransferEntry entry) {
			asked.release();
			try {
				// The permit is taken even when refusing, so a refusal needs a released permit to
				// answer at once rather than after 30 seconds.
				return allowed.tryAcquire(30, TimeUnit.SECONDS) && !refuse;
			} catch (InterruptedException e) {
				// An interrupted wait counts as a refusal.
				return false;
			}
		}

		public void notifyFinished(FileTransferEntry entry) {
			finished.add(entry);
		}

		/**
		 * Progress and send notices are ignored; the tests only look at confirmations and finished
		 * entries.
		 */
		public void notifyUpdate(FileTransferEntry entry, boolean justCreated) {
		}

		public void notifySend(FileTransferEntry entry) {
		}
	}

	@Test
	public void startCopiesTheTrackPauseHoldsAndResumesItStopCancelsIt() throws Exception {
		PeerFixture peer = PeerFixture.start("transfer");
		try {
			NodeStore store = peer.join(null, null);
			ClientAPI api = new ClientAPI();
			KFileTransfer transfer = new KFileTransfer();
			assertTrue(transfer.init(api));
			Gate gate = new Gate();
			transfer.setFileListener(gate);
			// The same id addresses the client to the server and is the key findAbsoluteEvent uses
			// to locate the receive entry.
			int serverId = peer.launcher.getService().getServiceAPI().getServerThreadID();
			ComponentRegistry registry = new ComponentRegistry();
			registry.register(store);
			registry.register(transfer);
			registry.register(new KBaseClient(api, new BroadcastNode(serverId, "server")) {
			});
			// Browses from the root through "genre" and "Rock" to the track, looking up each child
			// by name in the store.
			Duid track = PeerFixture.child(store, PeerFixture.child(store, PeerFixture.child(store,
					PeerFixture.fetch(store, NodeSettings.ROOT_DUID), "genre"), "Rock"), "Paint It Black").getDuid();
			// The expected content of the finished download, and the size the stopped download
			// must stay below.
			byte[] source = Files.readAllBytes(new File(peer.music, "rock/paint.mp3").toPath());

			// START, PAUSE while the receive waits to be confirmed, then PAUSE again to resume it
			File done = new File(LibraryFixture.folder("transfer-downloads"), "paint.mp3");
			// Collects the representation's output values; the first one expected is the track
			// size as a Long.
			LinkedBlockingQueue<Object> shown = new LinkedBlockingQueue<Object>();
			TransferSelectRepresentation in = start(registry, track, done.getParentFile(), shown);
			// Waiting for the confirmation request makes sure the receive entry exists before
			// PAUSE is sent and the entry is looked up.
			assertTrue(gate.asked.tryAcquire(30, TimeUnit.SECONDS));
			assertEquals(Long.valueOf(source.length), shown.poll(30, TimeUnit.SECONDS));
			in.navigate(PAUSE);
			// The entry is found by the server's thread id and the absolute destination path.
			FileTransferEntry entry = transfer.findAbsoluteEvent(serverId, new KPath(done.getPath()), false);
			assertTrue(entry.isPaused());
			// With the permit released the confirmation accepts, so the file is opened, but a
			// paused entry receives no bytes.
			gate.allowed.release();
			// Polls until the file is open; the 200 ms sleep that follows gives bytes time to
			// arrive if the pause did not hold them.
			while (!entry.isReceiveFileOpened()) {
				Thread.sleep(10);
			}
			Thread.sleep(200);
			assertEquals(0, entry.getBytesProcessed());
			assertEquals(0, done.length());
			// The second PAUSE resumes the transfer; the finished entry must then report status 3
			// and the file must match the source byte for byte.
			in.navigate(PAUSE);
			assertEquals(3, gate.finished.poll(30, TimeUnit.SECONDS).getStatus());
			assertArrayEquals(source, Files.readAllBytes(done.toPath()));
			System.out.println("received " + done + ": " + entry);

			// STOP cancels a running copy (held paused): the partial file is not completed
			File stopped = new File(LibraryFixture.folder("transfer-stopped"), "paint.mp3");
			in = start(registry, track, stopped.getParentFile(), shown);
			// The same steps as above, up to the opened file, followed by STOP in place of a
			// resume.
			assertTrue(gate.asked.tryAcquire(30, TimeUnit.SECONDS));
			in.navigate(PAUSE);
			entry = transfer.findAbsoluteEvent(serverId, new KPath(stopped.getPath()), false);
			assertTrue(entry.isPaused());
			gate.allowed.release();
			while (!entry.isReceiveFileOpened()) {
				Thread.sleep(10);
			}
			in.navigate(new Event(new TransferCommand(TransferCommand.Type.STOP)));
			// A stopped transfer finishes with status 10 and leaves a file shorter than the
			// source.
			assertEquals(10, gate.finished.poll(30, TimeUnit.SECONDS).getStatus());
			assertTrue(stopped.length() < source.length);
			System.out.println("stopped " + stopped + ": " + entry);
		} finally {
			// The peer is closed even when an assertion fails.
			peer.close();
		}
	}

	/**
	 * Builds a new representation for each scenario: the output is wired before bind, init comes
	 * before activate, and the track is selected before the destination is given. The destination
	 * is sent both as a plain path string and as a KPath, and only then START.
	 */
	private static TransferSelectRepresentation start(ComponentRegistry registry, Duid track, File folder,
			final LinkedBlockingQueue<Object> shown) {
		FileTransferRepresentation transfer = new FileTransferRepresentation();
		transfer.setOutUpdateRepresentation((TransferOutput) event -> shown.add(event.getValue()));
		TransferSelectRepresentation in = (TransferSelectRepresentation) transfer.getInSelectRepresentation();
		LifecycleHandler handler = transfer.bind(registry);
		handler.onInit();
		handler.onActivate();
		in.onSelect(track);
		in.navigate(new Event(folder.getPath()));
		in.navigate(new Event(new KPath(folder.getPath())));
		in.navigate(new Event(new TransferCommand(TransferCommand.Type.START)));
		return in;
	}

	@Test
	public void aFinishedReceiveIsUnregistered() throws Exception {
		// A server and a client transfer in one process, with no representation involved.
		KFileTransfer server = new KFileTransfer();
		assertTrue(server.init(new ServiceAPI()));
		KFileTransfer client = new KFileTransfer();
		assertTrue(client.init(new ClientAPI()));
		Gate gate = new Gate();
		client.setFileListener(gate);
		File folder = LibraryFixture.folder("transfer-refused");
		File source = LibraryFixture.track(new File(folder, "from"), "song.mp3", "Song", "Artist", "Album", "Pop");
		File target = new File(folder, "song.mp3");
		KPath sourcePath = new KPath(source.getPath());
		KPath destination = new KPath(folder.getPath());

		// refused by the receiver: the transfer ends failed (a terminal status), nothing is written
		client.registerFile(new KPath(target.getPath()));
		gate.refuse = true;
		// refuse is set and a permit is released before the send, so the confirmation answers
		// false straight away.
		gate.allowed.release();
		assertTrue(server.sendFileAbsolute(2, sourcePath, destination, KFileTransfer.QUERY_REPLACE));
		FileTransferEntry refused = gate.finished.poll(30, TimeUnit.SECONDS);
		assertEquals(11, refused.getStatus());
		assertFalse(target.exists());

		// the path is no longer registered: the next send is not put to the receiver
		assertTrue(server.sendFileAbsolute(2, sourcePath, destination, KFileTransfer.QUERY_REPLACE));
		// Polls for up to 300 × 100 ms = 30 s until the target reaches the source length.
		for (int i = 0; i < 300 && target.length() < source.length(); i++) {
			Thread.sleep(100);
		}
		assertEquals(source.length(), target.length());
		// The single permit comes from the refused first send; the second send was written without
		// another confirmation.
		assertEquals(1, gate.asked.availablePermits());
	}
}
