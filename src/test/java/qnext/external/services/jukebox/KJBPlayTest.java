package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.network.KJBPlayerState;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * Playing the server's tracks from the client window the launcher opens.
 */
public class KJBPlayTest {
	private static ClientWindow window;
	private static KJBClientGui gui;

	@BeforeClass
	public static void start() throws Exception {
		window = ClientWindow.open(LibraryFixture.account("play-account", "620"), LibraryFixture.music("play-music"));
		gui = window.gui;
	}

	@AfterClass
	public static void stop() throws Exception {
		window.frame.dispose();
		window.launcher.close();
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		return ClientWindow.edt(call);
	}

	/** Waits (up to 15 s) until the condition holds on the EDT. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		return ClientWindow.await(15, condition);
	}

	private static KJBPlayerState player() {
		return gui.getClient();
	}

	@Test
	public void doubleClickedTrackStreamsAndTheTransportActs() throws Exception {
		edt(() -> {
			gui.setAlbumsMode(false);
			return null;
		});
		JTree tree = gui.getJukeboxView().getTree();
		assertTrue(await(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
				if ("Jazz".equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					tree.setSelectionRow(row);
					return true;
				}
			}
			return false;
		}));
		JTable table = gui.getDetailsView().getTable();
		assertTrue(await(() -> 3 == table.getRowCount()));
		edt(() -> {
			table.setRowSelectionInterval(0, 2);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && player().getPosition().getMicros() > 200000));
		Duid first = gui.getCurrentDuid();
		assertTrue(null != first);
		edt(() -> {
			player().pause();
			return null;
		});
		assertEquals(PlayMode.PAUSED, player().getState());
		edt(() -> {
			player().play();
			player().seekTo(0.5);
			return null;
		});
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && player().getPosition().getSeconds() > 1));
		edt(() -> {
			player().next();
			return null;
		});
		assertTrue(await(() -> !first.equals(gui.getCurrentDuid()) && PlayMode.PLAYING == player().getState()));
		edt(() -> {
			player().stop();
			return null;
		});
		assertEquals(PlayMode.STOPPED, player().getState());
	}
}
