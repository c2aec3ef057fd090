/*
 * Opens one client window in list mode for the class and drives Now Playing from it in name order.
 * The first test adds jazz tracks three ways: by menu, by Alt+Enter and by a drag. It then sorts
 * with a header press, removes a row by menu and clears the list. The second test queues tracks,
 * shows the queue in the main table and sorts it there. The player's playlist must then follow the
 * order shown.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static qnext.external.services.jukebox.ClientWindow.await;
import static qnext.external.services.jukebox.ClientWindow.click;
import static qnext.external.services.jukebox.ClientWindow.edt;
import static qnext.external.services.jukebox.ClientWindow.popup;
import static qnext.external.services.jukebox.ClientWindow.press;
import static qnext.external.services.jukebox.ClientWindow.run;
import static qnext.external.services.jukebox.ClientWindow.titles;

import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.model.ItemFilter;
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
		// List mode is set once here for both tests.
		run(() -> gui.setAlbumsMode(false));
	}

	@AfterClass
	public static void stop() throws Exception {
		window.launcher.close();
	}

	@Test
	public void a_nowPlayingTakesTracksLosesThemSortsAndClears() throws Exception {
		JTable details = gui.getDetailsView().getTable();
		JTable now = gui.getNowPlayingView().getTable();
		window.select("Genres", "Jazz");
		assertTrue(await(10, () -> 3 == details.getRowCount()));
		// the menu: Play Selected puts the selected row in Now Playing
		run(() -> details.setRowSelectionInterval(0, 0));
		popup(details, "Play Selected");
		assertTrue(await(10, () -> 1 == now.getRowCount()));
		// Alt+Enter appends the selection
		run(() -> {
			details.setRowSelectionInterval(1, 1);
			// The Alt+Enter press is dispatched straight to the table with the second row
			// selected.
			details.dispatchEvent(new KeyEvent(details, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
		});
		assertTrue(await(10, () -> 2 == now.getRowCount()));
		// a drag from the details table onto Now Playing
		run(() -> {
			details.setRowSelectionInterval(2, 2);
			// The drag runs through the transfer handlers and a private clipboard: the details
			// table exports its selected row and Now Playing imports the contents.
			Clipboard drag = new Clipboard("drag");
			details.getTransferHandler().exportToClipboard(details, drag, TransferHandler.COPY);
			now.getTransferHandler().importData(now, drag.getContents(null));
		});
		assertTrue(await(10, () -> 3 == now.getRowCount()));
		// a press on the header sorts the rows by title
		List<String> sorted = new ArrayList<String>(titles(now));
		Collections.sort(sorted);
		press(now.getTableHeader());
		assertEquals(sorted, titles(now));
		// the Now Playing table's menu removes the selected row
		run(() -> {
			// The focus-gained event is dispatched straight to the table before the row is
			// selected, with no real focus change.
			now.dispatchEvent(new java.awt.event.FocusEvent(now, java.awt.event.FocusEvent.FOCUS_GAINED));
			now.setRowSelectionInterval(0, 0);
		});
		popup(now, "Remove from Now Playing");
		assertTrue(await(10, () -> 2 == now.getRowCount()));
		// Removing the first row of the sorted list leaves its second and third titles, still in
		// order.
		assertEquals(sorted.subList(1, 3), titles(now));
		// clear the list from the Now Playing menu
		run(() -> gui.getJukeboxView().getNowPlayingMenuIcon().doClick());
		click("Clear List");
		assertTrue(await(10, () -> 0 == now.getRowCount()));
	}

	/**
	 * Reads the Title property of each item in the player's playlist in playlist order. Each item
	 * is cast to DataRequest2.
	 */
	private static List<String> queued() throws Exception {
		List<String> values = new ArrayList<String>();
		for (Object item : gui.getPlaylist().getItems()) {
			values.add(((DataRequest2) item).getProperties().getString("Title"));
		}
		return values;
	}

	@Test
	public void b_nowPlayingSortedInTheMainTablePlaysInTheShownOrder() throws Exception {
		JTable details = gui.getDetailsView().getTable();
		window.select("Genres", "Jazz");
		assertTrue(await(10, () -> 3 == details.getRowCount()));
		// Three items must reach the playlist, as the following wait checks.
		window.enqueue(0, 2);
		assertTrue(await(10, () -> 3 == gui.getPlaylist().getItems().size()));
		List<String> before = queued();
		run(() -> gui.getJukeboxView().getNowPlayingMenuIcon().doClick());
		click("View Now Playing");
		assertTrue(await(10, () -> ItemFilter.QUEUE_DUID.equals(gui.getDetailsView().getSession().getKey()) && 3 == details.getRowCount()));
		// The header is pressed at most twice, stopping as soon as the shown order differs from
		// the queue's. One press alone can leave the order unchanged if it was already sorted that
		// way.
		for (int i = 0; i < 2 && before.equals(titles(details)); i++) {
			press(details.getTableHeader());
		}
		assertFalse(before.equals(titles(details)));
		// After the sort, the player's playlist must hold the titles in the order the table shows
		// them.
		assertEquals(titles(details), queued());
	}
}
