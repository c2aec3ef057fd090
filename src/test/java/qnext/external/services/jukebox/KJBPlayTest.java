package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.network.KJBPlayerState;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * Playing the server's tracks from the client window the launcher opens; the second deletes a track's file and opens another window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBPlayTest {
	/**
	 * Shared by all tests; music is kept so the last test can delete a track's file.
	 */
	private static ClientWindow window;
	private static KJBClientGui gui;
	private static File music;

	@BeforeClass
	public static void start() throws Exception {
		// By name, trackTheServerCannotRead... sorts last, so the other tests run with every file
		// present.
		window = ClientWindow.open(LibraryFixture.account("play-account", "620"), music = LibraryFixture.music("play-music"));
		gui = window.gui;
	}

	@AfterClass
	public static void stop() throws Exception {
		// The frame is disposed before the launcher is closed.
		window.frame.dispose();
		window.launcher.close();
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		return ClientWindow.edt(call);
	}

	/** Waits (up to 15 s) until the condition holds on the EDT. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		// The wait here is 15 s, not the 10 s the other tests use.
		return ClientWindow.await(15, condition);
	}

	private static KJBPlayerState player() {
		return gui.getClient();
	}

	@Test
	public void doubleClickedTrackStreamsAndTheTransportActs() throws Exception {
		ClientWindow.run(() -> gui.setAlbumsMode(false));
		JTree tree = gui.getJukeboxView().getTree();
		// Each poll expands the rows in turn, so nodes that appear only once their parent is
		// expanded are reached; it stops once Jazz is found and selected.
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
		ClientWindow.run(() -> {
			table.setRowSelectionInterval(0, 2);
			// A click count of 2 with button 1 makes this a double click on the three selected
			// rows.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		// A position past 200000 µs (0.2 s) shows the stream actually advancing, not just the
		// state flag.
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && player().getPosition().getMicros() > 200000));
		Duid first = gui.getCurrentDuid();
		assertTrue(null != first);
		ClientWindow.run(() -> player().pause());
		assertEquals(PlayMode.PAUSED, player().getState());
		ClientWindow.run(() -> {
			player().play();
			player().seekTo(0.5);
		});
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && player().getPosition().getSeconds() > 1));
		ClientWindow.run(() -> player().next());
		// next() must change the current track, and playback must go on.
		assertTrue(await(() -> !first.equals(gui.getCurrentDuid()) && PlayMode.PLAYING == player().getState()));
		ClientWindow.run(() -> player().stop());
		assertEquals(PlayMode.STOPPED, player().getState());
	}

	/** Selects Genres > Jazz and gives the details table once it lists the three tracks; Now Playing is emptied. */
	private static JTable jazz() throws Exception {
		ClientWindow.run(() -> {
			gui.setAlbumsMode(false);
			// Now Playing is emptied so each caller starts from no queued tracks.
			gui.getNavigator().clearPlaylist();
		});
		window.select("Genres", "Jazz");
		JTable table = gui.getDetailsView().getTable();
		assertTrue(await(() -> 3 == table.getRowCount()));
		return table;
	}

	private static boolean playing(Duid duid) {
		// The position check keeps a state that was set but not yet streaming from counting as
		// playing.
		return PlayMode.PLAYING == player().getState() && duid.equals(gui.getCurrentDuid()) && player().getPosition().getMicros() > 200000;
	}

	@Test
	public void albumOfTheTreePlaysAndOnceNowPlayingEndedTheSelection() throws Exception {
		ClientWindow.run(() -> gui.setAlbumsMode(false));
		JTable table = gui.getDetailsView().getTable();
		AbstractButton play = player().getView().getControls().getPlayButton();
		// an album of the tree enables Play, which plays its tracks, showing the stream's sample rate in kHz
		window.select("Albums", "Kind of Blue");
		assertTrue(await(() -> 1 == table.getRowCount() && play.isEnabled()));
		Duid album = edt(() -> gui.getDetailsView().getItemKeyAt(0));
		ClientWindow.run(play::doClick);
		assertTrue(await(() -> playing(album) && "44".equals(player().getView().getControls().getSampleRateLabel().getText())));
		// Now Playing of one track ends with it; a double click on the ended row plays it again
		assertTrue(await(() -> PlayMode.PAUSED == player().getState()));
		ClientWindow.doubleClick(table, 0);
		assertTrue(await(() -> playing(album)));
		assertTrue(await(() -> PlayMode.PAUSED == player().getState()));
		// then Play plays the selection
		window.select("Artists", "John Coltrane");
		assertTrue(await(() -> 2 == table.getRowCount() && play.isEnabled()));
		Duid second = edt(() -> gui.getDetailsView().getItemKeyAt(1));
		ClientWindow.run(() -> {
			// Row 1 is selected in the same EDT step as the click, so Play takes the second track.
			table.setRowSelectionInterval(1, 1);
			play.doClick();
		});
		assertTrue(await(() -> playing(second)));
	}

	@Test
	public void rowDoubleClickedPlaysTheCurrentRowPausesAndResumes() throws Exception {
		JTable table = jazz();
		Duid first = edt(() -> gui.getDetailsView().getItemKeyAt(0));
		Duid second = edt(() -> gui.getDetailsView().getItemKeyAt(1));
		ClientWindow.doubleClick(table, 0);
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && first.equals(gui.getCurrentDuid())));
		ClientWindow.doubleClick(table, 0);
		// Read at once with no wait: a double click on the current row pauses it by the time
		// doubleClick returns, and a third resumes it.
		assertEquals(PlayMode.PAUSED, edt(() -> player().getState()));
		ClientWindow.doubleClick(table, 0);
		assertEquals(PlayMode.PLAYING, edt(() -> player().getState()));
		ClientWindow.doubleClick(table, 1);
		assertTrue(await(() -> PlayMode.PLAYING == player().getState() && second.equals(gui.getCurrentDuid())));
		ClientWindow.run(player()::stop);
	}

	@Test
	public void trackTheServerCannotReadIsShownErroredAndSkipped() throws Exception {
		// The file is deleted before the reopen, so the new window's library lists the track
		// without a readable file.
		new File(music, "rock/paint.mp3").delete();
		ClientWindow other = window.reopen();
		// This local gui hides the field, so everything below acts on the reopened window.
		KJBClientGui gui = other.gui;
		ClientWindow.run(() -> gui.setAlbumsMode(false));
		TrackListPanel details = gui.getDetailsView();
		JTable now = gui.getNowPlayingView().getTable();
		// the rock track is shown as not playable; it and a jazz track go to Now Playing
		other.select("Genres", "Rock");
		assertTrue(await(() -> {
			// Selection waits for rows; setRowSelectionInterval on an empty table would throw.
			if (0 == details.getTable().getRowCount()) {
				return false;
			}
			details.getTable().dispatchEvent(new FocusEvent(details.getTable(), FocusEvent.FOCUS_GAINED));
			details.getTable().setRowSelectionInterval(0, 0);
			return false == details.getLeadRow().isPlayable();
		}));
		// The unplayable rock track goes to Now Playing first, so it is row 0 there.
		ClientWindow.run(() -> gui.getNavigator().enqueueSelected());
		other.select("Genres", "Jazz");
		assertTrue(await(() -> 3 == details.getTable().getRowCount()));
		// The jazz row is selected and queued in one EDT step, and its id is kept for the check
		// below.
		Duid jazz = edt(() -> {
			details.getTable().setRowSelectionInterval(0, 0);
			gui.getNavigator().enqueueSelected();
			return details.getLeadRow().getTrackData().getDuid();
		});
		assertTrue(await(() -> 2 == now.getRowCount()));
		// played from the rock track in Now Playing: it is skipped and the jazz track plays, both stay listed
		ClientWindow.run(() -> now.dispatchEvent(new FocusEvent(now, FocusEvent.FOCUS_GAINED)));
		ClientWindow.doubleClick(now, 0);
		// Both rows stay listed, so the skip does not remove the errored track.
		assertTrue(await(() -> PlayMode.PLAYING == gui.getClient().getState() && jazz.equals(gui.getCurrentDuid())
				&& 2 == now.getRowCount()));
		ClientWindow.run(() -> {
			gui.getClient().stop();
			// Only this window's frame is disposed here; the launcher is closed in stop().
			other.frame.dispose();
		});
	}
}
