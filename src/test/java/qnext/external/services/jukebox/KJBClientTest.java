/*
 * Drives one client window through a series of tests that JUnit runs in name order. The window is
 * opened once for the class on a fixture account and music folder, so each test finds it as the
 * tests before left it. All Swing access goes through the edt helpers, and await polls a condition
 * on the event thread until it holds. mouse and menu synthesise clicks and read back whichever
 * popup is showing. Two tests close the window and reopen it, and show then points the shared
 * fields at the new one.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.qnext.skin.Skin;

import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * The client window as the launcher's client command opens it, on a library of four tracks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBClientTest {
	/**
	 * These three fields are shared by every test and replaced together by show when a test
	 * reopens the window, so a test must read them again after any reopen rather than keep its own
	 * copies from before.
	 */
	private static ClientWindow window;
	private static JFrame frame;
	private static KJBClientGui gui;

	/**
	 * Opens the window once for the whole class; the tests that follow depend on each other's
	 * leftover state through it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		show(ClientWindow.open(LibraryFixture.account("client-account", "618"), LibraryFixture.music("client-music")));
	}

	@AfterClass
	public static void stop() throws Exception {
		// The frame is closed by a window-closing event on the event thread, as a user's close
		// would be, before the launcher itself is closed.
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		window.launcher.close();
	}

	/**
	 * Called on the first open and after every reopen, so gui and frame always belong to the
	 * window the next test sees.
	 */
	private static void show(ClientWindow opened) {
		window = opened;
		frame = opened.frame;
		gui = opened.gui;
	}

	/**
	 * Runs the call on the event thread and hands its result back to the test thread.
	 */
	private static <T> T edt(Callable<T> call) throws Exception {
		return ClientWindow.edt(call);
	}

	/**
	 * Returns null only to share the form of the other overload; a lambda whose body is a void
	 * call can only be a Runnable, so it lands here.
	 */
	private static Object edt(Runnable run) throws Exception {
		ClientWindow.run(run);
		return null;
	}

	/** Waits (up to 10 s) until the condition holds on the EDT. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		return ClientWindow.await(10, condition);
	}

	private static void select(String... labels) throws Exception {
		window.select(labels);
	}

	/**
	 * Reads one column of the details table in view order, so a sort done by a header click shows
	 * in the result; each cell goes through String.valueOf, so a null cell reads as "null".
	 */
	private static List<String> column(int column) throws Exception {
		return edt(() -> {
			JTable table = gui.getDetailsView().getTable();
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				values.add(String.valueOf(table.getValueAt(row, column)));
			}
			return values;
		});
	}

	/**
	 * Press, release and click are dispatched straight to the component, not through the event
	 * queue. With popup set, press and release carry the popup-trigger flag and the right button,
	 * so the menu opens whether the look and feel triggers it on press or on release. The click
	 * never carries the flag.
	 */
	private static void mouse(Component c, int x, int y, boolean popup) throws Exception {
		edt(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, popup && MouseEvent.MOUSE_CLICKED != id,
						popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			}
		});
	}

	/** The items of the menu shown, "+" after the enabled ones, "*" after the checked; then closes it. */
	private static String menu() throws Exception {
		// Every open window is searched, since a popup may sit in a window of its own rather than
		// in the frame. Clearing the selected path closes the menu, so the next click starts with
		// none open.
		return edt(() -> {
			StringBuilder items = new StringBuilder();
			for (Window w : Window.getWindows()) {
				menu(w, items);
			}
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return items.toString();
		});
	}

	/**
	 * Walks the component tree depth first. Only a showing popup's direct buttons are read, so a
	 * submenu counts as one item. Example: an enabled, checked item Track adds "Track+*," and a
	 * disabled, unchecked one adds just its text and a comma.
	 */
	private static void menu(Container c, StringBuilder items) {
		for (Component k : c.getComponents()) {
			if (k instanceof JPopupMenu && k.isShowing()) {
				for (Component m : ((JPopupMenu) k).getComponents()) {
					if (m instanceof AbstractButton) {
						AbstractButton b = (AbstractButton) m;
						items.append(b.getText()).append(b.isEnabled() ? "+" : "").append(b.isSelected() ? "*" : "").append(",");
					}
				}
			} else if (k instanceof Container) {
				menu((Container) k, items);
			}
		}
	}

	/**
	 * The tree fills after the window opens, so the check polls; the four top categories must
	 * appear in exactly this order, and the window starts in album mode.
	 */
	@Test
	public void a_windowOpensWithTheCategoryTree() throws Exception {
		JTree tree = gui.getJukeboxView().getTree();
		assertTrue(await(() -> {
			List<String> labels = new ArrayList<String>();
			for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++) {
				labels.add(tree.getModel().getChild(tree.getModel().getRoot(), i).toString());
			}
			return "[Albums, Artists, Genres, Playlists]".equals(labels.toString());
		}));
		assertTrue(edt(() -> gui.getCategoryView().isAlbumsMode() && gui.getDetailsView().getTable().getTableHeader().isShowing()));
	}

	@Test
	public void b_categoryShowsItsTracksSortedInTheColumnsChosen() throws Exception {
		// Each test switches to list mode itself, because an earlier test may have left album mode
		// on.
		edt(() -> gui.setAlbumsMode(false));
		select("Genres", "Jazz");
		assertTrue(await(() -> 3 == gui.getDetailsView().getTable().getRowCount()));
		Component header = gui.getDetailsView().getTable().getTableHeader();
		// Both clicks land at the left end of the header, on the first column: the first sorts by
		// it and the second reverses the order, leaving titles descending, S before M before B.
		mouse(header, 5, 5, false);
		mouse(header, 5, 5, false);
		assertEquals("[So What, Moment's Notice, Blue Train]", column(0).toString());
		// The header's menu lists all six columns, each enabled and checked.
		mouse(header, 5, 5, true);
		assertEquals("Track+*,Artist+*,Album+*,Genre+*,Year+*,Length+*,", menu());
		mouse(header, 5, 5, true);
		// Clicking Artist in the reopened menu unchecks it. menu() then closes whatever is left
		// open, and the remaining columns shift left, so Album becomes column 1.
		ClientWindow.click("Artist");
		menu();
		assertEquals("Track", edt(() -> gui.getDetailsView().getTable().getColumnName(0)));
		assertEquals("Album", edt(() -> gui.getDetailsView().getTable().getColumnName(1)));
	}

	@Test
	public void c_albumViewShowsBlocksAndKeepsTheSelection() throws Exception {
		edt(() -> gui.setAlbumsMode(false));
		select("Artists", "John Coltrane");
		assertTrue(await(() -> 2 == gui.getDetailsView().getTable().getRowCount()));
		// The second row is selected in list mode, and its title must come out as the selected
		// entry after the switch to album mode. Coltrane's two tracks make one album.
		edt(() -> gui.getDetailsView().getTable().setRowSelectionInterval(1, 1));
		String title = column(0).get(1);
		edt(() -> gui.getJukeboxView().getViewIcon().doClick());
		assertTrue(await(() -> gui.getCategoryView().isAlbumsMode() && 2 == gui.getCategoryView().getTrackCount()));
		assertEquals(1, (int) edt(() -> gui.getCategoryView().getAlbumCount()));
		assertTrue(await(() -> null != gui.getCategoryView().getSelectedEntry()
				&& title.equals(gui.getCategoryView().getSelectedEntry().getTitle())));
		edt(() -> gui.getJukeboxView().getViewIcon().doClick());
		// Switching back to list mode must keep exactly one selected row.
		assertTrue(await(() -> !gui.getCategoryView().isAlbumsMode()
				&& 1 == gui.getDetailsView().getTable().getSelectedRowCount()));
	}

	/** The search the host gives as the client's parameter, as the launcher starts a client. */
	@Test
	public void d_searchGivenByTheHostShowsTheTracksFound() throws Exception {
		edt(() -> gui.setAlbumsMode(false));
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// Cleared in finally, so even a failed reopen leaves no search parameter behind for later
		// windows.
		System.setProperty("qnext.param.search", "coltrane");
		try {
			show(window.reopen());
		} finally {
			System.clearProperty("qnext.param.search");
		}
		assertTrue(await(() -> null != gui.getDefaultContentView().getSession()
				&& ItemFilter.SEARCH_DUID.equals(gui.getDefaultContentView().getSession().getKey())
				&& 2 == gui.getDetailsView().getTable().getRowCount()));
		// A TreeSet is used so the check does not depend on the order of the rows.
		assertEquals("[Blue Train, Moment's Notice]", new TreeSet<String>(column(0)).toString());
		assertFalse(edt(() -> gui.getJukeboxView().getInfoLabel().isVisible()));
		edt(() -> gui.getJukeboxView().getCategoryMenuIcon().doClick());
		// After a search, the category menu ends with an enabled Search Results item.
		assertTrue(menu().endsWith("Search Results+,"));
	}

	/** A search typed into the window's field: Enter, then the Search button. */
	@Test
	public void d_searchTypedInTheWindowShowsTheTracksFoundOrNotFound() throws Exception {
		edt(() -> gui.setAlbumsMode(false));
		JTextComponent field = gui.getJukeboxView().getSearchField();
		// The press gives the field focus, which arrives later, hence the wait. The Enter key
		// press is then dispatched straight to the field with the text already set.
		ClientWindow.press(field);
		assertTrue(await(() -> field.isFocusOwner()));
		edt(() -> {
			field.setText("nothing like it");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		// A search that finds nothing shows the info label and empties the table. Clicking the
		// Search button afterwards runs the new text and hides the label again.
		assertTrue(await(() -> gui.getJukeboxView().getInfoLabel().isVisible()));
		assertEquals(0, (int) edt(() -> gui.getDetailsView().getTable().getRowCount()));
		edt(() -> field.setText("Blue"));
		edt(() -> gui.getJukeboxView().getSearchButton().doClick());
		assertTrue(await(() -> 3 == gui.getDetailsView().getTable().getRowCount()));
		assertFalse(edt(() -> gui.getJukeboxView().getInfoLabel().isVisible()));
	}

	@Test
	public void e_menusOpenWithTheItemsTheirRulesEnable() throws Exception {
		edt(() -> gui.setAlbumsMode(false));
		select("Albums", "Blue Train");
		JTree tree = gui.getJukeboxView().getTree();
		// Takes the bounds of the selected tree path so that the right click, 5 pixels inside
		// them, lands on the row itself.
		Rectangle row = edt(() -> tree.getPathBounds(tree.getSelectionPath()));
		mouse(tree, row.x + 5, row.y + 5, true);
		assertEquals("Play Song+,Playing Now+,New Playlist,Save as Playlist+,Rename Playlist,Delete Playlist,Add to Playlist+,"
				+ "Clear Search Results,Share Playlist,Unshare Playlist,Share All,Unshare All,Share,Unshare,", menu());
		JTable table = gui.getDetailsView().getTable();
		// The Blue Train album has two tracks. The table's menu differs from the tree's and adds
		// the view and Properties items for the selected row.
		assertTrue(await(() -> 2 == table.getRowCount()));
		edt(() -> table.setRowSelectionInterval(0, 0));
		mouse(table, 5, 5, true);
		assertEquals("Play Song+,Play Selected+,Playing Now+,Save as Playlist+,Rename Playlist,Delete Playlist,Remove from Playlist,"
				+ "Remove from Now Playing,Artist View+,Album View+,Genre View+,Add to Playlist+,Properties+,", menu());
	}

	@Test
	public void f_viewStateIsSavedOnCloseAndRestored() throws Exception {
		edt(() -> {
			gui.setAlbumsMode(false);
			// A bit mask, 1 | 4 | 16 = 21, that must come back unchanged after the reopen, along
			// with list mode and the 0.4 split.
			gui.getCategoryView().setDetailsColumns(1 | 4 | 16);
			gui.setSplitterPosition(0.4);
		});
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		show(window.reopen());
		// (before the first layout the splitter's width is 0 and its location -4, a ratio of 0.4 as well)
		assertTrue(await(() -> 0 < gui.getJukeboxView().getSplitter().getWidth() && Math.abs(gui.getSplitterRatio() - 0.4) < 0.02));
		assertFalse(edt(() -> gui.getCategoryView().isAlbumsMode()));
		// List mode shows the details image on the view icon, and it is the very object the skin
		// returns.
		assertSame(Skin.findImage("Image.Jukebox.Contents.Details"), edt(() -> gui.getJukeboxView().getViewIcon().getIcon()));
		assertEquals(1 | 4 | 16, (int) edt(() -> gui.getCategoryView().getDetailColumns()));
		// a moved divider lays the sides out anew: the tree's pane takes the new width
		JScrollPane tree = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, gui.getJukeboxView().getTree());
		edt(() -> gui.getJukeboxView().getSplitter().setDividerLocation(300));
		assertTrue(await(() -> tree.isValid() && tree.getViewport().getWidth() > 280));
	}

	@Test
	public void g_aClickOnATreeNodesIconExpandsOrCollapsesIt() throws Exception {
		JTree tree = gui.getJukeboxView().getTree();
		assertTrue(await(() -> 0 <= ClientWindow.rowOf(tree, "Genres", -1)));
		// The click point is 5 pixels into the Genres row at half its height. The first click
		// flips the expanded state from whatever it was, and the second flips it back.
		Rectangle row = edt(() -> tree.getRowBounds(ClientWindow.rowOf(tree, "Genres", -1)));
		boolean expanded = edt(() -> tree.isExpanded(ClientWindow.rowOf(tree, "Genres", -1)));
		mouse(tree, row.x + 5, row.y + row.height / 2, false);
		assertTrue(await(() -> !expanded == tree.isExpanded(ClientWindow.rowOf(tree, "Genres", -1))));
		mouse(tree, row.x + 5, row.y + row.height / 2, false);
		assertTrue(await(() -> expanded == tree.isExpanded(ClientWindow.rowOf(tree, "Genres", -1))));
	}

	@Test
	public void h_aFileDraggedOverTheTableWithNoListShownIsRefused() throws Exception {
		JComponent query = (JComponent) gui.getJukeboxView().getQuery().getBaseComponent();
		assertFalse(edt(() -> {
			// Clearing the content view first means no list is shown when the query's transfer
			// handler is asked whether it takes a file list.
			gui.getDefaultContentView().clear();
			return query.getTransferHandler().canImport(query, new DataFlavor[] { DataFlavor.javaFileListFlavor });
		}));
	}
}
