/*
 * Drives the client window's Properties dialog against one server and library set up for the whole
 * class in start: two MP3s, an OGG and a WAV, each tagged where it lies. The tests share that
 * window and those files, and what one test writes stays for the next, so NAME_ASCENDING fixes
 * their order. For example, b renames Blue Train and moves it and Hum out of Jazz, which is why d
 * then finds only So What under Jazz. open selects rows and opens the dialog by the table's
 * right-click menu, type edits a value cell as a user would, and rows and tags read back the
 * dialog and the file.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.jukebox.ClientWindow.await;
import static qnext.external.services.jukebox.ClientWindow.edt;
import static qnext.external.services.jukebox.ClientWindow.run;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import qnext.external.services.common.gui.properties.PropertiesDialog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.albums.AlbumDataModel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.lib.tagio.AudioTags;
import qnext.external.services.lib.tagio.AudioTagsTest;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.external.services.lib.tagio.TagWriter;

/**
 * The Properties dialog of the client window: showing tracks, and writing titles and genres into the files.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBPropertiesTest {
	/**
	 * Key names for the raw tag maps, both the one TagWriter writes and the one AudioTags fills
	 * when read back.
	 */
	private static final TagKeys KEYS = TagKeys.getInstance();
	/**
	 * Root of the test library; tags resolves paths such as mp3/sowhat.mp3 against it.
	 */
	private static File music;
	/**
	 * One window for every test, opened in start and closed in stop.
	 */
	private static ClientWindow window;
	private static KJBClientGui gui;

	@BeforeClass
	public static void start() throws Exception {
		music = LibraryFixture.folder("props-music");
		// Both MP3s go into the same mp3 subfolder; Blue Train is the track test b retitles and
		// regenres.
		LibraryFixture.track(new File(music, "mp3"), "blue.mp3", "Blue Train", "John Coltrane", "Blue Train", "Jazz");
		// So What is read back at once through jaudiotagger so a year can be added; commit writes
		// it, and test a expects 1959 in the Year row.
		AudioFile sowhat = AudioFileIO.read(LibraryFixture.track(new File(music, "mp3"), "sowhat.mp3", "So What", "Miles Davis", "Kind of Blue", "Jazz"));
		sowhat.getTag().setField(FieldKey.YEAR, "1959");
		sowhat.commit();
		// The OGG is copied from a test resource and then tagged through TagWriter; its album Kind
		// of Blue makes the two-track album that test e edits.
		File ogg = new File(music, "ogg/hum.ogg");
		ogg.getParentFile().mkdirs();
		Files.copy(AudioTagsTest.class.getResourceAsStream("tone.ogg"), ogg.toPath());
		Map tags = new HashMap();
		tags.put(KEYS.ENCODING_KEY, "OGG");
		tags.put(KEYS.TITLE_KEY, "Hum");
		tags.put(KEYS.GENRE_KEY, "Jazz");
		tags.put(KEYS.ALBUM_KEY, "Kind of Blue");
		TagWriter.writeTags(ogg, tags);
		// The WAV gets no tags, so it sits under the Unknown genre with its file name as title, as
		// test c checks.
		new File(music, "wav").mkdirs();
		AudioTagsTest.makeWav(new File(music, "wav/tone.wav"));
		window = ClientWindow.open(LibraryFixture.account("props-account", "801"), music);
		gui = window.gui;
		// With albums mode off, the details table shows the selected node's tracks; only test e,
		// last in the order, turns it on.
		run(() -> gui.setAlbumsMode(false));
	}

	@AfterClass
	public static void stop() throws Exception {
		window.launcher.close();
	}

	/** Selects the tracks of the titles under the tree's node and opens their Properties; the dialog once filled. */
	private static PropertiesDialog open(String category, String node, String... titles) throws Exception {
		JTable details = gui.getDetailsView().getTable();
		List<String> wanted = Arrays.asList(titles);
		window.select(category, node);
		// The library fills the table asynchronously, so this waits up to 10 seconds. found counts
		// rows whose first column is a wanted title, so a title shown on two rows makes the counts
		// differ and the wait time out.
		assertTrue(await(10, () -> {
			int found = 0;
			for (int row = 0; row < details.getRowCount(); row++) {
				found += wanted.contains(String.valueOf(details.getValueAt(row, 0))) ? 1 : 0;
			}
			return wanted.size() == found;
		}));
		// select them and right-click the first one
		Rectangle cell = edt(() -> {
			details.clearSelection();
			for (int row = 0; row < details.getRowCount(); row++) {
				if (wanted.contains(String.valueOf(details.getValueAt(row, 0)))) {
					details.addRowSelectionInterval(row, row);
				}
			}
			return details.getCellRect(details.getSelectedRow(), 0, true);
		});
		// The click lands 5 pixels inside that cell rather than on its edge.
		ClientWindow.popup(details, cell.x + 5, cell.y + 5, "Properties");
		// The navigator holds the dialog; its owner component is cast to reach the table and
		// buttons.
		PropertiesDialog dialog = (PropertiesDialog) gui.getNavigator().getPropertiesDialog().getOwnerComponent();
		// Seven or more rows is taken as the dialog being filled; before that the table may still
		// be short.
		assertTrue(await(10, () -> 7 <= dialog.getTable().getRowCount()));
		return dialog;
	}

	/**
	 * Reads the table on the event thread into a map from the label in column 0 to the value in
	 * column 1; a repeated label keeps the last value.
	 */
	private static Map<String, String> rows(PropertiesDialog dialog) throws Exception {
		return edt(() -> {
			Map<String, String> values = new HashMap<String, String>();
			for (int row = 0; row < dialog.getTable().getRowCount(); row++) {
				values.put((String) dialog.getTable().getValueAt(row, 0), (String) dialog.getTable().getValueAt(row, 1));
			}
			return values;
		});
	}

	/** Types the text into the value cell of the row, as a user does, and ends the editing. */
	private static void type(PropertiesDialog dialog, int row, String text) throws Exception {
		// Rows are by index: the tests use 0 for Title and 3 for Genre.
		run(() -> {
			JTable table = dialog.getTable();
			table.setRowSelectionInterval(row, row);
			table.editCellAt(row, 1);
			// A cell that offers a list edits through a combo box, any other through a text
			// component; another editor type would fail the cast.
			if (table.getEditorComponent() instanceof JComboBox) {
				((JComboBox) table.getEditorComponent()).setSelectedItem(text);
			} else {
				((JTextComponent) table.getEditorComponent()).setText(text);
			}
			// stopCellEditing hands the editor's value to the table model.
			if (table.isEditing()) { // choosing a genre of the list ends the editing by itself
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	/**
	 * Reads the tags fresh from the file on disk, so a check sees what was written rather than
	 * what the library holds.
	 */
	private static Map tags(String path) throws Exception {
		Map tags = new HashMap();
		AudioTags.readTags(new File(music, path), tags);
		return tags;
	}

	@Test
	public void a_oneTrackShowsItsPropertiesSeveralShowWhatTheyShare() throws Exception {
		PropertiesDialog dialog = open("Genres", "Jazz", "So What");
		Map<String, String> rows = rows(dialog);
		assertEquals("<html><b>sowhat.mp3</b></html>", dialog.getFileNameLabel().getText());
		assertEquals("So What", rows.get("Title"));
		assertEquals("Miles Davis", rows.get("Artist"));
		assertEquals("Kind of Blue", rows.get("Album"));
		assertEquals("Jazz", rows.get("Genre"));
		assertEquals("1959", rows.get("Year"));
		assertEquals("0:01", rows.get("Length"));
		assertEquals("8 KB", rows.get("Size"));
		// The exact time differs each run, so this only looks for a space followed by 20, as
		// before a year.
		assertTrue(rows.get("Modified").contains(" 20"));
		run(dialog.getCancelButton()::doClick);
		// Cancel hides the dialog, so its table no longer shows.
		assertFalse(dialog.getTable().isShowing());

		// For two tracks the header names the count, fields they differ in are blank, the shared
		// Genre shows, and Length 0:02 sums two tracks of 0:01.
		PropertiesDialog several = open("Genres", "Jazz", "So What", "Blue Train");
		rows = rows(several);
		assertEquals("<html><b>2 tracks</b></html>", several.getFileNameLabel().getText());
		assertEquals("", rows.get("Title"));
		assertEquals("", rows.get("Artist"));
		assertEquals("Jazz", rows.get("Genre"));
		assertEquals("0:02", rows.get("Length"));
		run(several.getCancelButton()::doClick);
	}

	@Test
	public void b_editedTitleAndGenreReachTheFilesTheLibraryAndTheSelection() throws Exception {
		// Each edit holds the title to open, the file under music, the new title and the new
		// genre; one MP3 and one OGG, so both kinds of tag writing are checked.
		String[][] edits = { { "Blue Train", "mp3/blue.mp3", "Blue Train (take 2)", "Bebop" },
				{ "Hum", "ogg/hum.ogg", "Hum (edited)", "Ambient" } };
		JTable details = gui.getDetailsView().getTable();
		JTable now = gui.getNowPlayingView().getTable();
		window.select("Genres", "Jazz");
		assertTrue(await(10, () -> 3 == details.getRowCount()));
		// Queues the first Jazz row so Now Playing holds Blue Train before its title changes.
		window.enqueue(0, 0);
		assertTrue(await(10, () -> 1 == now.getRowCount() && String.valueOf(now.getValueAt(0, 0)).endsWith("Blue Train")));
		for (String[] edit : edits) {
			PropertiesDialog dialog = open("Genres", "Jazz", edit[0]);
			type(dialog, 0, edit[2]);
			type(dialog, 3, edit[3]);
			run(dialog.getUpdateButton()::doClick);
			// The dialog closing and the Update button being enabled again is taken as the write
			// having finished.
			assertTrue(await(10, () -> !gui.isPropertiesVisible() && dialog.getUpdateButton().isEnabled()));
			Map tags = tags(edit[1]);
			assertEquals(edit[2], tags.get(KEYS.TITLE_KEY));
			assertEquals(edit[3], tags.get(KEYS.GENRE_KEY));
			// After a genre change the tree selection must end at the new genre node and the table
			// must select exactly the edited track under its new title.
			assertTrue(edit[3], await(10, () -> String.valueOf(gui.getJukeboxView().getTree().getSelectionPath()).endsWith("Genres, " + edit[3] + "]")
					&& 1 == details.getSelectedRowCount() && edit[2].equals(String.valueOf(details.getValueAt(details.getSelectedRow(), 0)))));
			run(dialog.getCancelButton()::doClick);
		}
		// Now Playing shows the edited title under the track's new id
		assertTrue(await(10, () -> String.valueOf(now.getValueAt(0, 0)).endsWith("Blue Train (take 2)")));
		window.select("Genres", "Bebop");
		assertTrue(await(10, () -> 1 == details.getRowCount()));
		// The details view and Now Playing must give the same item key, so the queued entry
		// follows the edited track.
		assertEquals(edt(() -> gui.getDetailsView().getItemKeyAt(0)), edt(() -> gui.getNowPlayingView().getItemKeyAt(0)));
		window.select("Genres", "Jazz");
		// Blue Train and Hum have left Jazz, leaving only So What; test d relies on this.
		assertTrue(await(10, () -> 1 == details.getRowCount() && "So What".equals(String.valueOf(details.getValueAt(0, 0)))));
	}

	@Test
	public void c_wavFieldsAreReadOnly() throws Exception {
		// Opened under Unknown, where the untagged WAV sits with its file name as title.
		PropertiesDialog dialog = open("Genres", "Unknown", "tone.wav");
		assertEquals("tone.wav", rows(dialog).get("Title"));
		// The first four value cells must not be editable, and Update is hidden.
		for (int row = 0; row < 4; row++) {
			assertFalse(dialog.getTable().isCellEditable(row, 1));
		}
		assertFalse(dialog.getUpdateButton().isVisible());
		run(dialog.getOkButton()::doClick);
	}

	@Test
	public void d_anEmptyTitleIsNotWrittenTheOtherFieldsAre() throws Exception {
		PropertiesDialog dialog = open("Genres", "Jazz", "So What");
		// The title is cleared but the genre changed; the file keeps So What as title and takes
		// Cool as genre.
		type(dialog, 0, "");
		type(dialog, 3, "Cool");
		run(dialog.getUpdateButton()::doClick);
		assertTrue(await(10, () -> !gui.isPropertiesVisible()));
		assertEquals("So What", tags("mp3/sowhat.mp3").get(KEYS.TITLE_KEY));
		assertEquals("Cool", tags("mp3/sowhat.mp3").get(KEYS.GENRE_KEY));
		run(dialog.getCancelButton()::doClick);
	}

	@Test
	public void e_aTitleEditOnAnAlbumOfTwoShowsInTheTableAndTheAlbumViewWithTheRowSelected() throws Exception {
		JTable details = gui.getDetailsView().getTable();
		// Kind of Blue holds So What and Hum, so the table shows two rows once selected.
		PropertiesDialog dialog = open("Albums", "Kind of Blue", "So What");
		type(dialog, 0, "So What (edit)");
		run(dialog.getUpdateButton()::doClick);
		assertTrue(await(10, () -> 2 == details.getRowCount() && 1 == details.getSelectedRowCount()
				&& "So What (edit)".equals(String.valueOf(details.getValueAt(details.getSelectedRow(), 0)))));
		run(dialog.getCancelButton()::doClick);
		// so does the album view
		AlbumDataModel albums = gui.getCategoryView();
		run(() -> gui.setAlbumsMode(true));
		assertTrue(await(10, () -> 2 == albums.getRowCount()));
		run(() -> {
			for (int row = 0; row < albums.getRowCount(); row++) {
				albums.setSelected(albums.getEntry(row), "So What (edit)".equals(albums.getEntry(row).getTitle()));
			}
			gui.getNavigator().showProperties();
		});
		PropertiesDialog again = (PropertiesDialog) gui.getNavigator().getPropertiesDialog().getOwnerComponent();
		assertTrue(await(10, () -> 7 <= again.getTable().getRowCount()));
		type(again, 0, "So What (take 3)");
		run(again.getUpdateButton()::doClick);
		// After the second update the album view must keep one row selected, the same entry now
		// under its new title.
		assertTrue(await(10, () -> 1 == albums.getSelectedRows().size()
				&& "So What (take 3)".equals(((QueueEntry) albums.getSelectedRows().get(0)).getTitle())));
		run(again.getCancelButton()::doClick);
	}
}
