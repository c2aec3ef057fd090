/*
 * Builds a music folder in which the So What track carries a red PNG in its tags and the rock
 * folder holds a yellow 0.png and a blue Aftermath.jpg. It then opens a client window on that
 * folder. The tests run in name order on that window. They paint the album view off screen and
 * sample the pixel near the middle of a cover. They expect the red tag picture, the default cover
 * for an album without one, and the blue image named after its album. They also expect a green
 * image dropped on a cover, which must survive closing and reopening the window. Colours are
 * compared with a tolerance, so JPEG loss and scaling still match.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JTable;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.qnext.skin.Skin;

import qnext.external.services.jukebox.client.gui.albums.AlbumListPanel;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;

/**
 * Album covers in the client window: from the tracks' tags, from an image beside them, dropped on
 * the album view; in the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KJBCoverTest {
	private static File account;
	private static File music;
	private static ClientWindow window;

	@BeforeClass
	public static void start() throws Exception {
		account = LibraryFixture.account("cover-account", "821");
		music = LibraryFixture.music("cover-music");
		// The tag is written into the fixture file before the window opens, so the library reads
		// it from the start.
		AudioFile track = AudioFileIO.read(new File(music, "jazz/sowhat.mp3"));
		Artwork picture = ArtworkFactory.getNew();
		picture.setBinaryData(image(Color.RED, "png"));
		picture.setMimeType("image/png");
		picture.setPictureType(3);
		track.getTag().setField(picture);
		track.commit();
		Files.write(new File(music, "rock/0.png").toPath(), image(Color.YELLOW, "png"));
		Files.write(new File(music, "rock/Aftermath.jpg").toPath(), image(Color.BLUE, "jpg"));
		window = ClientWindow.open(account, music);
	}

	@AfterClass
	public static void stop() throws Exception {
		window.frame.dispose();
		window.launcher.close();
	}

	/**
	 * A 120 by 120 square of one colour, encoded in the given ImageIO format.
	 */
	static byte[] image(Color color, String format) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/**
	 * Sums the absolute differences of the three channels and accepts under 40. For example, blue
	 * 0,0,255 read back as 3,2,250 differs by 10 and matches.
	 */
	static boolean near(int rgb, Color color) {
		Color c = new Color(rgb);
		return Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen())
				+ Math.abs(c.getBlue() - color.getBlue()) < 40;
	}

	/** The colour of the icon as painted at the point. */
	static int at(Icon icon, int x, int y) {
		// The target has no alpha, so any part the icon leaves unpainted reads as black.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image.getRGB(x, y);
	}

	private static AlbumListPanel albums() {
		return window.gui.getCategoryView().getTable();
	}

	/** The middle of the album's cover in the album view. */
	private static Point cover(String artist, String album) {
		// The album's key is artist and album joined by a newline. heightUpTo gives the top of its
		// block, and the point is offset 49 pixels past the cover insets in both directions.
		int top = albums().heightUpTo(window.gui.getCategoryView().indexOfAlbum(artist + "\n" + album));
		return new Point(albums().getCoverInsets().left + 49, top + albums().getCoverInsets().top + 49);
	}

	/** Waits until the album view paints the colour in the middle of the album's cover. */
	private static boolean shows(String artist, String album, Color color) throws Exception {
		return ClientWindow.await(15, () -> {
			AlbumListPanel panel = albums();
			// Returns false until the panel has been laid out and lists the album, so the poll
			// keeps waiting instead of sampling an empty image.
			if (0 == panel.getHeight() || -1 == window.gui.getCategoryView().indexOfAlbum(artist + "\n" + album)) {
				return false;
			}
			// The whole panel is painted into a fresh image on every poll, so a cover loaded in
			// the meantime shows up on the next try.
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setClip(0, 0, panel.getWidth(), panel.getHeight());
			panel.paint(g);
			g.dispose();
			Point p = cover(artist, album);
			return near(image.getRGB(p.x, p.y), color);
		});
	}

	private static void albumsOf(String genre) throws Exception {
		ClientWindow.run(() -> window.gui.setAlbumsMode(true));
		window.select("Genres", genre);
	}

	@Test
	public void a_pictureInTheTagsIsTheCoverInTheAlbumViewAndThePlayerOtherwiseTheDefault() throws Exception {
		albumsOf("Jazz");
		assertTrue(shows("Miles Davis", "Kind of Blue", Color.RED));
		// The default cover's colour is read from the skin's own image at the same offset used in
		// the album view, so the check follows whatever that image looks like.
		Color standard = new Color(at(Skin.findImage("Image.Jukebox.Default.Cover"), 49, 49));
		assertTrue(shows("John Coltrane", "Blue Train", standard));

		ClientWindow.run(() -> window.gui.setAlbumsMode(false));
		JTable table = window.gui.getDetailsView().getTable();
		assertTrue(ClientWindow.await(10, () -> 3 == table.getRowCount()));
		int row = ClientWindow.titles(table).indexOf("So What");
		// Double-clicking So What must start playback, and the player's cover must be the red tag
		// picture. The player is stopped afterwards so later tests do not start mid-play.
		ClientWindow.doubleClick(table, row);
		assertTrue(ClientWindow.await(15, () -> PlayMode.PLAYING == window.gui.getClient().getState()
				&& near(at(window.gui.getClient().getView().getControls().getCoverImage().getIcon(), 50, 50), Color.RED)));
		ClientWindow.run(() -> window.gui.getClient().stop());
	}

	@Test
	public void b_imageBesideTheTracksNamedAfterTheAlbumIsItsCover() throws Exception {
		albumsOf("Rock");
		assertTrue(shows("The Rolling Stones", "Aftermath", Color.BLUE));
	}

	/** Drops the file at the point of the album view (the middle of a cover); whether the drop completed, null if not told. */
	private static Boolean drop(Point at, File file) throws Exception {
		// A one-element array carries the result out of the lambda. It stays null if the drop
		// target never calls dropComplete.
		Boolean[] completed = new Boolean[1];
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Collections.singletonList(file);
			}
		};
		// The drop target's drop is called directly on the event thread, with no native drag. The
		// event subclass supplies the file list and records what the target reports.
		ClientWindow.run(() -> albums().getDropTarget().drop(new DropTargetDropEvent(albums().getDropTarget().getDropTargetContext(),
				at, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return files;
			}

			public void dropComplete(boolean success) {
				completed[0] = success;
			}
		}));
		return completed[0];
	}

	@Test
	public void c_imageDroppedOnACoverIsKeptOverARestartTextIsRefused() throws Exception {
		File png = new File(music, "green.png");
		Files.write(png.toPath(), image(Color.GREEN, "png"));
		File text = new File(music, "jazz/notes.txt");
		albumsOf("Jazz");
		assertTrue(ClientWindow.await(10, () -> 2 == window.gui.getCategoryView().getAlbumCount()));
		assertEquals(Boolean.TRUE, drop(cover("John Coltrane", "Blue Train"), png));
		// heightUpTo(2) is the bottom of the second and last jazz album, so 5 pixels below it no
		// cover is hit.
		assertNull("below the last album no cover takes it", drop(new Point(cover("John Coltrane", "Blue Train").x, albums().heightUpTo(2) + 5), png));
		assertTrue(shows("John Coltrane", "Blue Train", Color.GREEN));
		// A .txt file is refused: the drop reports failure and Kind of Blue keeps its red tag
		// picture.
		assertEquals(Boolean.FALSE, drop(cover("Miles Davis", "Kind of Blue"), text));
		assertTrue(shows("Miles Davis", "Kind of Blue", Color.RED));

		// Closes the frame and launcher, then opens a new window on the same account and folder. A
		// green cover after that shows the dropped image was stored rather than held in memory.
		stop();
		window = ClientWindow.open(account, music);
		albumsOf("Jazz");
		assertTrue(shows("John Coltrane", "Blue Train", Color.GREEN));
	}
}
