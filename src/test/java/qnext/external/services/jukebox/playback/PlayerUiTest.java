/*
 * Drives the jukebox player bar through its skinned dialog. Each test builds a dialog and player,
 * presses skin buttons found by their skin id, and then polls the player's state until a condition
 * holds or twenty seconds pass. Work on Swing components goes through onEdt, which runs a task
 * with EventQueue.invokeAndWait and hands back its result. The polling conditions read the player
 * from the test thread. Audio comes from one-second WAV and MP3 files generated into a temporary
 * folder, and one test checks playlist repeat rules with no UI at all.
 */
package qnext.external.services.jukebox.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.qnext.skin.FrameComponent;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.SkinDialog;

import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.playback.Playlist.RepeatMode;
import qnext.external.services.jukebox.playback.impl.PlayerImpl;
import qnext.external.services.jukebox.playback.impl.PlaylistImpl;
import qnext.external.services.lib.tagio.AudioTagsTest;
import qnext.services.api.SkinAPI;

public class PlayerUiTest {
	/**
	 * JUnit gives each test a fresh folder for its generated audio files and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Blocks until the task has run on the event dispatch thread.
	 */
	static <T> T onEdt(final Callable<T> task) throws Exception {
		// The one-element array carries the result out of the anonymous Runnable, since a local
		// variable can't be assigned from inside it.
		final Object[] result = new Object[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = task.call();
				} catch (Exception ex) {
					// A checked exception is wrapped so it can leave run(); invokeAndWait then
					// rethrows it to the caller inside an InvocationTargetException.
					throw new IllegalStateException(ex);
				}
			}
		});
		// The cast is unchecked, so a mismatched T fails only where the caller uses the result.
		return (T) result[0];
	}

	/** The widget of the player bar whose skin id starts so. */
	static Component widget(Container root, String id) {
		// Depth-first search in component order that returns the first match. A component's own id
		// is compared with equals before its children are searched.
		for (Component c : root.getComponents()) {
			if (c instanceof InstanceQuery) {
				FrameComponent data = ((InstanceQuery) c).getFrameComponent();
				// Components with no skin id are skipped rather than compared.
				if (null != data.getID() && data.getID().equals(id)) {
					return c;
				}
			}
			// An InstanceQuery that is also a Container but doesn't match is still searched into.
			if (c instanceof Container) {
				Component found = widget((Container) c, id);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The widget search runs on the caller's thread, but the label text is read on the event
	 * thread.
	 */
	static String text(Container root, String id) throws Exception {
		final InstanceLabel label = (InstanceLabel) widget(root, id);
		return onEdt(new Callable<String>() {
			public String call() {
				return label.getText();
			}
		});
	}

	/**
	 * Polls every 50 ms on the calling thread. The condition is checked before the deadline, so
	 * one that is already true returns at once, and after 20000 ms the test fails with "waiting
	 * for" plus what.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static File wav(File folder, String name) throws Exception {
		return AudioTagsTest.makeWav(new File(folder, name));
	}

	/**
	 * Installs the hotkey, sends Ctrl+Alt+P to a host frame, and picks out the new Music Player
	 * dialog by comparing against the window list taken before the key press.
	 */
	@Test
	public void hotkeyOpensThePlayerThatPlaysADroppedFileAndShowsItsLabels() throws Exception {
		final SkinAPI skin = new SkinAPI();
		final File song = AudioTagsTest.makeMp3(new File(temp.getRoot(), "song.mp3"));
		final JDialog dialog = onEdt(new Callable<JDialog>() {
			public JDialog call() {
				PlayerUi.installHotkey(skin);
				// The snapshot keeps any Music Player dialog that already existed from being
				// picked up.
				List<Window> before = Arrays.asList(Window.getWindows());
				JFrame host = new JFrame("Host");
				host.setVisible(true);
				// The search follows straight after this dispatch with no wait, so the dialog must
				// exist once the key event has been handled.
				host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_P, 'P'));
				for (Window w : Window.getWindows()) {
					if (w instanceof SkinDialog && "Music Player".equals(((JDialog) w).getTitle()) && !before.contains(w)) {
						return (JDialog) w;
					}
				}
				return null;
			}
		});
		assertNotNull("the Music Player dialog", dialog);
		onEdt(new Callable<Void>() {
			public Void call() {
				dialog.setSize(480, 160);
				// The first child of the skin content container is the canvas, and its transfer
				// handler takes dropped files.
				InstancePanel canvas = (InstancePanel) ((SkinDialog) dialog).getSkinContentPane().getContentContainer().getComponent(0);
				TransferHandler handler = canvas.getTransferHandler();
				// Simulates dropping one file on the canvas; true means the handler accepted it.
				assertTrue(handler.importData(new TransferHandler.TransferSupport(canvas, files(song))));
				return null;
			}
		});
		// Playback runs asynchronously. Elapsed reaching 0:01, the same as the one-second total,
		// means the file has played through before the labels are read.
		waitFor("elapsed time", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "0:01".equals(text(dialog, "JB_PLAYER.Elapsed"));
			}
		});
		assertEquals("song.mp3", text(dialog, "JB_PLAYER.Title"));
		assertEquals("0:01", text(dialog, "JB_PLAYER.Total"));
		// The label shows whole kilohertz, so the tone's 44100 Hz rate reads as 44.
		assertEquals("44", text(dialog, "JB_PLAYER.SampleRate"));
		// Only a non-empty bitrate is required, because its value comes from the MP3 encoder.
		assertFalse(text(dialog, "JB_PLAYER.Bitrate").isEmpty());
		onEdt(new Callable<Void>() {
			public Void call() {
				// Disposing keeps this dialog out of the window lists of later tests.
				dialog.setVisible(false);
				dialog.dispose();
				return null;
			}
		});
	}

	/**
	 * Offers only the Java file-list flavor. getTransferData ignores the flavor it is asked for
	 * and returns the given files as a list.
	 */
	static Transferable files(final File... files) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
	}

	/** A player bar in a skin dialog with a playlist of the files. */
	static PlayerImpl player(final SkinAPI skin, final File... files) throws Exception {
		// Builds the dialog and attaches a player without showing the dialog or using the hotkey.
		// All of it, including track creation, runs on the event thread.
		return onEdt(new Callable<PlayerImpl>() {
			public PlayerImpl call() throws Exception {
				SkinDialog dialog = PlayerUi.createPlayerDialog(skin);
				dialog.setSize(480, 160);
				InstancePanel canvas = (InstancePanel) dialog.getSkinContentPane().getContentContainer().getComponent(0);
				PlayerImpl player = (PlayerImpl) PlayerUi.attachPlayer(skin, canvas);
				PlaylistImpl playlist = new PlaylistImpl();
				for (File file : files) {
					// Tracks are added in argument order, and Play starts with the first one.
					playlist.add(PlayerFactory.createTrack(file));
				}
				player.setPlaylist(playlist);
				return player;
			}
		});
	}

	/**
	 * Presses the skin button with id JB_PLAYER.<button>, searching only the controls pane, via
	 * doClick on the event thread. Callers then wait on the player's state, since the effect of a
	 * transport button is polled for rather than assumed.
	 */
	static void click(final PlayerImpl player, final String button) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				((InstanceToolIcon) widget(player.getView().getControls().getContentPane(), "JB_PLAYER." + button)).doClick();
				return null;
			}
		});
	}

	/**
	 * Condition for waitFor that compares the player's play mode by identity.
	 */
	static Callable<Boolean> state(final PlayerImpl player, final PlayMode mode) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return mode == player.getState();
			}
		};
	}

	static Callable<Boolean> playing(final PlayerImpl player, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Passes only when the mode is PLAYING, the current track's source File has that
				// name, and the position is past zero. A track that is selected but hasn't
				// advanced yet does not count.
				Track track = player.getPlaylist().current();
				return PlayMode.PLAYING == player.getState() && null != track && ((File) track.getSource()).getName().equals(name)
						&& 0 < player.getPosition().getMicros();
			}
		};
	}

	@Test
	public void transportButtonsPlayPauseStopAndMoveOverThePlaylist() throws Exception {
		File a = wav(temp.getRoot(), "a.wav");
		File b = wav(temp.getRoot(), "b.wav");
		File c = wav(temp.getRoot(), "c.wav");
		PlayerImpl player = player(new SkinAPI(), a, b, c);
		click(player, "Play");
		waitFor("a playing", playing(player, "a.wav"));
		click(player, "Pause");
		waitFor("paused", state(player, PlayMode.PAUSED));
		click(player, "Play");
		waitFor("a resumed", playing(player, "a.wav"));
		click(player, "Next");
		waitFor("b playing", playing(player, "b.wav"));
		click(player, "Previous");
		waitFor("a again", playing(player, "a.wav"));
		click(player, "Stop");
		waitFor("stopped", state(player, PlayMode.STOPPED));

		// Repeat and shuffle are asserted straight after the click with no wait, so these toggles
		// must take effect within doClick.
		click(player, "Repeat");
		// One press from the default mode gives REPEAT_ALL.
		assertEquals(RepeatMode.REPEAT_ALL, player.getPlaylist().getRepeatMode());
		click(player, "Shuffle");
		assertTrue(player.getPlaylist().isShuffle());
		player.setVolume(0.25);
		click(player, "Mute");
		player.close();
	}

	@Test
	public void aFileThatCannotBeDecodedIsSkipped() throws Exception {
		// A file named .mp3 whose bytes are plain text can't be decoded, so Play must move on to
		// the next entry.
		File bad = temp.newFile("bad.mp3");
		Files.write(bad.toPath(), "no audio here".getBytes());
		File good = wav(temp.getRoot(), "good.wav");
		PlayerImpl player = player(new SkinAPI(), bad, good);
		click(player, "Play");
		waitFor("the next file playing", playing(player, "good.wav"));
		player.close();
	}

	@Test
	public void repeatModesDecideWhatLiesBeyondTheEndsOfTheList() {
		PlaylistImpl list = new PlaylistImpl();
		Track first = PlayerFactory.createTrack(new File("1.wav"));
		Track last = PlayerFactory.createTrack(new File("2.wav"));
		list.add(first);
		list.add(last);
		// A new list's current entry is the first track, so the first next() returns the second.
		// With no repeat, the end has no successor and next() gives null.
		assertSame(last, list.next());
		assertFalse(list.hasNext());
		assertNull(list.next());
		list.setRepeatMode(RepeatMode.REPEAT_ALL);
		// REPEAT_ALL wraps both ways: from the last track next() gives the first, and from the
		// first previous() gives the last.
		assertSame(first, list.next());
		assertSame(last, list.previous());
		// REPEAT_ONE always has a next, and it is the current track itself, here the last one
		// again.
		list.setRepeatMode(RepeatMode.REPEAT_ONE);
		assertTrue(list.hasNext());
		assertSame(last, list.next());
	}

	@Test
	public void aSeekMovesThePositionAndTheEndOfTheListPauses() throws Exception {
		File a = wav(temp.getRoot(), "long.wav");
		final PlayerImpl player = player(new SkinAPI(), a);
		click(player, "Play");
		waitFor("playing", playing(player, "long.wav"));
		// seekTo takes a fraction of the track, so 0.5 of the one-second file is the 500000 µs the
		// position must reach.
		player.seekTo(0.5);
		waitFor("position after the seek", new Callable<Boolean>() {
			public Boolean call() {
				return player.getPosition().getMicros() >= 500000;
			}
		});
		// Running off the end of the only track leaves the player PAUSED, not STOPPED.
		waitFor("end of media", state(player, PlayMode.PAUSED));
		player.close();
	}
}
