package qnext.external.services.jukebox;

import static org.junit.Assert.assertTrue;
import static qnext.external.services.jukebox.ClientWindow.await;
import static qnext.external.services.jukebox.ClientWindow.click;
import static qnext.external.services.jukebox.ClientWindow.edt;
import static qnext.external.services.jukebox.ClientWindow.popup;
import static qnext.external.services.jukebox.ClientWindow.run;
import static qnext.external.services.jukebox.ClientWindow.text;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Test;

import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * The server's playlists from the client window the launcher opens: made from Now Playing, renamed,
 * filled by the menu and a drag onto the tree, emptied, shared, kept over a restart and deleted.
 */
public class KJBPlaylistsTest {
	private ClientWindow window;

	/** The names of the playlists the client knows. */
	private String names() {
		List<String> names = new ArrayList<String>();
		for (DataRequest2 list : window.gui.getPlaylist().getAllPlaylists()) {
			names.add(list.getProperties().getString("Name"));
		}
		return names.toString();
	}

	/** Waits until the playlist of the tree shows the number of tracks. */
	private void shows(String playlist, int tracks) throws Exception {
		JTable details = window.gui.getDetailsView().getTable();
		// Genres is selected first so that the playlist node is selected anew each time.
		window.select("Genres");
		window.select("Playlists", playlist);
		assertTrue(playlist + " " + tracks, await(10, () -> tracks == details.getRowCount()));
	}

	@Test
	public void playlistsAreMadeChangedSharedKeptAndDeleted() throws Exception {
		File account = LibraryFixture.account("playlists-account", "621");
		File music = LibraryFixture.music("playlists-music");
		window = ClientWindow.open(account, music);
		run(() -> window.gui.setAlbumsMode(false));
		JTable details = window.gui.getDetailsView().getTable();
		JTree tree = window.gui.getJukeboxView().getTree();
		// Now Playing saved as a playlist
		window.select("Genres", "Jazz");
		assertTrue(await(10, () -> 3 == details.getRowCount()));
		// Rows 1 and 2 make a Now Playing of two tracks.
		window.enqueue(1, 2);
		assertTrue(await(10, () -> 2 == window.gui.getNowPlayingView().getTable().getRowCount()));
		popup(details, "Save as Playlist");
		// The saved playlist is the only one, with the default name.
		assertTrue(await(10, () -> "[New Playlist]".equals(names())));
		shows("New Playlist", 2);
		// renamed in the tree
		run(() -> {
			window.gui.getNavigator().renamePlaylist();
			text(tree).setText("Jazz Mix");
			// stopEditing() commits the typed name; without it the rename would not be applied.
			tree.stopEditing();
		});
		assertTrue(await(10, () -> "[Jazz Mix]".equals(names())));
		// the first jazz track added by the table's menu (the click selects the row under it)
		window.select("Genres", "Jazz");
		assertTrue(await(10, () -> 3 == details.getRowCount()));
		popup(details, "Add to Playlist");
		click("Jazz Mix");
		// The two saved tracks plus one from the menu make 3.
		shows("Jazz Mix", 3);
		// the rock track dragged onto it in the tree
		window.select("Genres", "Rock");
		assertTrue(await(10, () -> 1 == details.getRowCount()));
		// Created outside the EDT steps so that the export and the later import share it.
		Clipboard drag = new Clipboard("drag");
		run(() -> {
			details.setRowSelectionInterval(0, 0);
			details.getTransferHandler().exportToClipboard(details, drag, TransferHandler.COPY);
		});
		window.select("Playlists", "Jazz Mix");
		run(() -> {
			Rectangle at = tree.getPathBounds(tree.getSelectionPath());
			// canDrop is checked at the selected row's position before the import is done.
			assertTrue(window.gui.getTreeController().getDropHandler().canDrop(tree, at.getLocation(), drag.getContents(null)));
			tree.getTransferHandler().importData(tree, drag.getContents(null));
		});
		shows("Jazz Mix", 4);
		// a track removed from it by the table's menu
		run(() -> details.setRowSelectionInterval(0, 0));
		popup(details, "Remove from Playlist");
		shows("Jazz Mix", 3);
		// shared, kept over a restart of the server
		run(() -> window.gui.getNavigator().sharePlaylist());
		assertTrue(await(10, () -> 1 == window.gui.getPlaylist().getPlaylists(Boolean.TRUE).length));
		// The server is restarted on the same account and music folders, so the playlist and its
		// shared flag must be read back.
		window.launcher.close();
		window = ClientWindow.open(account, music);
		run(() -> window.gui.setAlbumsMode(false));
		shows("Jazz Mix", 3);
		JTree shown = window.gui.getJukeboxView().getTree();
		// After the restart the playlist node is a leaf.
		assertTrue(edt(() -> shown.getModel().isLeaf(shown.getSelectionPath().getLastPathComponent())));
		assertTrue(await(10, () -> 1 == window.gui.getPlaylist().getPlaylists(Boolean.TRUE).length));
		run(() -> window.gui.getNavigator().unsharePlaylist());
		assertTrue(await(10, () -> 0 == window.gui.getPlaylist().getPlaylists(Boolean.TRUE).length));
		// the tracks of an album added by the tree's menu
		window.select("Albums", "Blue Train");
		treeMenu(shown, "Add to Playlist");
		click("Jazz Mix");
		// The album's tracks raise the count from 3 to 5.
		shows("Jazz Mix", 5);
		// deleted from the tree's menu
		window.select("Playlists", "Jazz Mix");
		treeMenu(shown, "Delete Playlist");
		assertTrue(await(10, () -> 0 == window.gui.getPlaylist().getPlaylistCount()));
	}

	/** Opens the tree's menu on its selected row and clicks the item. */
	private static void treeMenu(JTree tree, String item) throws Exception {
		// The menu opens 5 pixels inside the selected row's bounds, so it acts on that row.
		Rectangle row = edt(() -> tree.getPathBounds(tree.getSelectionPath()));
		run(() -> tree.dispatchEvent(new FocusEvent(tree, FocusEvent.FOCUS_GAINED)));
		popup(tree, row.x + 5, row.y + 5, item);
	}

	@After
	public void stop() throws Exception {
		window.launcher.close();
	}
}
