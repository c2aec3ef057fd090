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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * Now Playing from the client window the launcher opens: tracks added by the menu, Alt+Enter and a
 * drag, removed, sorted and cleared.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBNowPlayingTest {
	private static ClientWindow window;
	private static KJBClientGui gui;

	@BeforeClass
	public static void start() throws Exception {
		window = ClientWindow.open(LibraryFixture.account("pl-account", "619"), LibraryFixture.music("pl-music"));
		gui = window.gui;
		run(() -> gui.setAlbumsMode(false));
	}

	@AfterClass
	public static void stop() throws Exception {
		window.launcher.close();
	}

	static <T> T edt(Callable<T> call) throws Exception {
		return ClientWindow.edt(call);
	}

	static void run(Runnable run) throws Exception {
		ClientWindow.run(run);
	}

	static boolean await(Callable<Boolean> condition) throws Exception {
		return ClientWindow.await(10, condition);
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
				if ((row = ClientWindow.rowOf(tree, label, row)) < 0) {
					return false;
				}
			}
			tree.setSelectionRow(row);
			return true;
		});
		assertTrue(String.join("/", labels), found);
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
