package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.network.KJBPlayerState;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.services.Launcher;

/**
 * Playing the server's tracks from the client window the launcher opens.
 */
public class KJBPlayTest {
	private static Launcher launcher;
	private static JFrame frame;
	private static KJBClientGui gui;

	@BeforeClass
	public static void start() throws Exception {
		File music = LibraryFixture.music("play-music");
		File account = LibraryFixture.account("play-account", "619");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		launcher = Launcher.server(account, port, Collections.singletonList(music.getPath()));
		while (!launcher.getService().getContentSearchData().matches(".*items: 4(?!.*updating).*")) {
			Thread.sleep(100);
		}
		frame = launcher.openClient();
		Object manager = field(ServiceClient.class, launcher.getClient(), "clientManager");
		Object node = manager.getClass().getMethod("lookupClient", int.class).invoke(manager,
				field(ServiceClient.class, launcher.getClient(), "threadId"));
		gui = (KJBClientGui) field(node.getClass(), node, "clientGui");
	}

	@AfterClass
	public static void stop() throws Exception {
		frame.dispose();
		launcher.close();
	}

	private static Object field(Class type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return (T) result[0];
	}

	/** Waits (up to 15 s) until the condition holds on the EDT. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !KJBPlayTest.<Boolean>edt(condition); i++) {
			Thread.sleep(100);
		}
		return edt(condition);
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
