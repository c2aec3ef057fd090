package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.services.Launcher;

/**
 * Now Playing from the client window the launcher opens: tracks added by the menu, Alt+Enter and a
 * drag, removed, sorted and cleared.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBNowPlayingTest {
	private static Launcher launcher;
	private static KJBClientGui gui;

	private static File account;
	private static File music;

	@BeforeClass
	public static void start() throws Exception {
		music = LibraryFixture.music("pl-music");
		account = LibraryFixture.account("pl-account", "619");
		launch();
	}

	/** Starts the server on the account and opens the client window; finds its GUI. */
	private static void launch() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		launcher = Launcher.server(account, port, Collections.singletonList(music.getPath()));
		while (!launcher.getService().getContentSearchData().matches(".*items: 4(?!.*updating).*")) {
			Thread.sleep(100);
		}
		launcher.openClient();
		Object manager = field(ServiceClient.class, launcher.getClient(), "clientManager");
		Object node = manager.getClass().getMethod("lookupClient", int.class).invoke(manager,
				field(ServiceClient.class, launcher.getClient(), "threadId"));
		gui = (KJBClientGui) field(node.getClass(), node, "clientGui");
		run(() -> gui.setAlbumsMode(false));
	}

	@AfterClass
	public static void stop() throws Exception {
		launcher.close();
	}

	static Object field(Class type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static <T> T edt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception ex) {
				failure[0] = ex;
			}
		});
		if (null != failure[0]) {
			throw failure[0];
		}
		return (T) result[0];
	}

	static void run(Runnable run) throws Exception {
		edt(() -> {
			run.run();
			return null;
		});
	}

	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !KJBNowPlayingTest.<Boolean>edt(condition); i++) {
			Thread.sleep(100);
		}
		return edt(condition);
	}

	/** Selects the tree node of the path of labels, expanding each one on the way. */
	static void select(String... labels) throws Exception {
		JTree tree = gui.getJukeboxView().getTree();
		boolean found = await(() -> {
			int row = -1;
			for (String label : labels) {
				if (row >= 0) {
					tree.expandRow(row);
				}
				if ((row = rowOf(tree, label, row)) < 0) {
					return false;
				}
			}
			tree.setSelectionRow(row);
			return true;
		});
		assertTrue(String.join("/", labels), found);
	}

	static int rowOf(JTree tree, String label, int from) {
		for (int row = from + 1; row < tree.getRowCount(); row++) {
			if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
				return row;
			}
		}
		return -1;
	}

	/** Opens the popup of the component and clicks its item with the text. */
	static void popup(Component c, String item) throws Exception {
		run(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		click(item);
	}

	/** The text field under the container. */
	static javax.swing.JTextField text(Container c) {
		for (Component k : c.getComponents()) {
			javax.swing.JTextField found = k instanceof javax.swing.JTextField ? (javax.swing.JTextField) k
					: k instanceof Container ? text((Container) k) : null;
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	static void click(String item) throws Exception {
		run(() -> {
			for (Window w : Window.getWindows()) {
				click(w, item);
			}
		});
	}

	private static void click(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText())) {
				((AbstractButton) k).doClick();
				return;
			} else if (k instanceof Container) {
				click((Container) k, text);
			}
		}
	}

	static void press(Component c) throws Exception {
		run(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static List<String> titles(JTable table) throws Exception {
		return edt(() -> {
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				values.add(String.valueOf(table.getValueAt(row, 0)));
			}
			return values;
		});
	}

	@Test
	public void a_nowPlayingTakesTracksLosesThemSortsAndClears() throws Exception {
		JTable details = gui.getDetailsView().getTable();
		JTable now = gui.getAlbumsView().getTable();
		select("Genres", "Jazz");
		assertTrue(await(() -> 3 == details.getRowCount()));
		// the menu: Play Selected puts the selected row in Now Playing
		run(() -> details.setRowSelectionInterval(0, 0));
		popup(details, "Play Selected");
		assertTrue(await(() -> 1 == now.getRowCount()));
		// Alt+Enter appends the selection
		run(() -> {
			details.setRowSelectionInterval(1, 1);
			details.dispatchEvent(new KeyEvent(details, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
		});
		assertTrue(await(() -> 2 == now.getRowCount()));
		// a drag from the details table onto Now Playing
		run(() -> {
			details.setRowSelectionInterval(2, 2);
			Clipboard drag = new Clipboard("drag");
			details.getTransferHandler().exportToClipboard(details, drag, TransferHandler.COPY);
			now.getTransferHandler().importData(now, drag.getContents(null));
		});
		assertTrue(await(() -> 3 == now.getRowCount()));
		// a press on the header sorts the rows by title
		List<String> sorted = new ArrayList<String>(titles(now));
		Collections.sort(sorted);
		press(now.getTableHeader());
		assertEquals(sorted, titles(now));
		// the Now Playing table's menu removes the selected row
		run(() -> {
			now.dispatchEvent(new java.awt.event.FocusEvent(now, java.awt.event.FocusEvent.FOCUS_GAINED));
			now.setRowSelectionInterval(0, 0);
		});
		popup(now, "Remove from Now Playing");
		assertTrue(await(() -> 2 == now.getRowCount()));
		assertEquals(sorted.subList(1, 3), titles(now));
		// clear the list from the Now Playing menu
		run(() -> gui.getJukeboxView().getRefreshIcon().doClick());
		click("Clear List");
		assertTrue(await(() -> 0 == now.getRowCount()));
	}
}
