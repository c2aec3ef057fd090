package qnext.external.services.jukebox;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.services.Launcher;

/**
 * The client window the launcher's client command opens on a server of the library fixture, and the
 * means to drive it on the event thread.
 */
final class ClientWindow {
	final Launcher launcher;
	final JFrame frame;
	final KJBClientGui gui;

	private ClientWindow(Launcher launcher) throws Exception {
		this.launcher = launcher;
		frame = launcher.openClient();
		// These are private fields, read by reflection to reach the KJBClientGui the launcher's
		// client built. Renaming either field breaks this with NoSuchFieldException.
		Object manager = field(ServiceClient.class, launcher.getClient(), "clientManager");
		Object node = manager.getClass().getMethod("lookupClient", int.class).invoke(manager,
				field(ServiceClient.class, launcher.getClient(), "threadId"));
		gui = (KJBClientGui) field(node.getClass(), node, "clientGui");
	}

	/** Starts the server of the account on the music folder and opens a window on it. */
	static ClientWindow open(File account, File music) throws Exception {
		return new ClientWindow(LibraryFixture.serve(account, LibraryFixture.freePort(), music));
	}

	/** Opens another window on the same server. */
	ClientWindow reopen() throws Exception {
		return new ClientWindow(launcher);
	}

	/**
	 * getDeclaredField finds only fields declared on the given type itself, not inherited ones, so
	 * callers pass the declaring class rather than target.getClass().
	 */
	static Object field(Class type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Runs the call on the EDT and waits for it. Any exception it throws, checked or not, is
	 * rethrown on the caller's thread. Must not be called from the EDT, where invokeAndWait
	 * throws.
	 */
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

	/** Waits (up to the seconds) until the condition holds on the EDT. */
	static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms, ten times a second: 10 seconds is at most 100 tries. The check after
		// the loop gives the answer, so a condition that becomes true on the last wait still
		// passes.
		for (int i = 0; i < 10 * seconds && !ClientWindow.<Boolean>edt(condition); i++) {
			Thread.sleep(100);
		}
		return edt(condition);
	}

	/**
	 * Searches only visible rows after from, so -1 starts at row 0. Returns the first match, or -1
	 * if none; a label under a collapsed parent is not found.
	 */
	static int rowOf(JTree tree, String label, int from) {
		for (int row = from + 1; row < tree.getRowCount(); row++) {
			if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
				return row;
			}
		}
		return -1;
	}

	/** Selects the tree node of the path of labels, expanding each one on the way. */
	void select(String... labels) throws Exception {
		JTree tree = gui.getJukeboxView().getTree();
		// The whole walk is retried for up to 10 s as long as any label is not yet among the rows.
		boolean found = await(10, () -> {
			int row = -1;
			for (String label : labels) {
				// The previous label's row is expanded before its children are looked for. The
				// search starts after that row, so an equal label above it is never picked.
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

	/** Selects the rows of the details table, as the user does with it focused, and adds them to Now Playing. */
	void enqueue(int from, int to) throws Exception {
		JTable details = gui.getDetailsView().getTable();
		run(() -> {
			// The table gets a focus event first, as when the user has focused it; only then is
			// the selection set and enqueued.
			details.dispatchEvent(new FocusEvent(details, FocusEvent.FOCUS_GAINED));
			details.setRowSelectionInterval(from, to);
			gui.getNavigator().enqueueSelected();
		});
	}

	/** Selects the row of the table and double-clicks it. */
	static void doubleClick(JTable table, int row) throws Exception {
		run(() -> {
			table.setRowSelectionInterval(row, row);
			// Only MOUSE_CLICKED is sent, with a click count of 2, which is what makes it a
			// double-click.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
	}

	/** The content of a shown dialog whose content is of the type; null if none. */
	static <T> T dialog(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Only the first component of the content pane is compared, so content nested deeper
			// is not found.
			if (w.isShowing() && w instanceof JDialog && type.isInstance(((JDialog) w).getContentPane().getComponent(0))) {
				return type.cast(((JDialog) w).getContentPane().getComponent(0));
			}
		}
		return null;
	}

	/** Opens the popup of the component and clicks its item with the text. */
	static void popup(Component c, String item) throws Exception {
		popup(c, 5, 5, item);
	}

	/** Opens the popup of the component at the point and clicks its item with the text. */
	static void popup(Component c, int x, int y, String item) throws Exception {
		run(() -> {
			// The popup trigger is set on both press and release, because platforms differ on
			// which of the two opens a popup.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, true, MouseEvent.BUTTON3));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, true, MouseEvent.BUTTON3));
		});
		// This runs in a later EDT call than the one that opened the popup, so its items are
		// showing by then.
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
		// isShowing skips buttons of hidden windows and menus not open. The return ends only the
		// loop of the container holding the button.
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
			// The full press, release, click sequence, with button 1 at (5, 5), as a real click
			// gives; it is used to focus a component.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static List<String> titles(JTable table) throws Exception {
		return edt(() -> {
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				// String.valueOf turns an empty cell into "null".
				values.add(String.valueOf(table.getValueAt(row, 0)));
			}
			return values;
		});
	}
}
