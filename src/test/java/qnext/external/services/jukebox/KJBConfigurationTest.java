/*
 * Checks the strings the configuration object describes itself with, then runs the configure
 * wizard several times on one fixture account and reads the server.xml it writes after each OK.
 * First the wizard adds the music folder and low quality, which the file and a server started on
 * it both report. It then reopens with those choices restored, and Cancel leaves the file as it
 * was. Unchecking both qualities saves the folder alone. Finally, disabling sharing deletes the
 * file and makes starting a server fail.
 */
package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.qnext.skin.SkinFrame;

import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.services.Launcher;
import qnext.services.api.ConfigurationAPI;

/**
 * The Jukebox's configuration side as the host uses it: its description, and its page of the sharing
 * wizard that the launcher's configure command shows.
 */
public class KJBConfigurationTest {

	@Test
	public void describesTheServiceToTheHost() {
		// An instance initializer in the anonymous subclass fills the inherited api field before
		// any getter is called.
		KJBConfiguration configuration = new KJBConfiguration() {
			{
				api = new ConfigurationAPI();
			}
		};
		assertEquals("Jukebox Sharing", configuration.getName());
		assertEquals(KJBConfiguration.class.getName(), configuration.getIdentification());
		assertEquals(KDynamicSource.JAR_VERSION, configuration.getVersion());
		assertEquals("Music", configuration.getInstancedCategory());
		assertEquals("Share your music with your contacts", configuration.getShortDescription());
		assertTrue(configuration.getLongDescription().startsWith("The Jukebox shares the songs"));
		assertEquals("Songs shared by the Jukebox", configuration.getContentTooltip());
		assertTrue(configuration.isMainService() && !configuration.isSupportingService());
		assertTrue(configuration.isInstancedService() && configuration.isInstancedContentService());
	}

	@Test
	public void configureStoresTheChoicesTheServerShares() throws Exception {
		File music = LibraryFixture.music("configure-music");
		File account = LibraryFixture.account("configure-account", "812");
		File stored = new File(account, "server.xml");

		JFrame wizard = Launcher.configure(account);
		// The click is queued rather than run and waited for, because it opens the file chooser.
		// The test must go on to find the chooser while it is up.
		SwingUtilities.invokeLater(() -> check(wizard, "JBI.folders.add").doClick());
		assertTrue("file chooser", ClientWindow.await(10, () -> null != chooser()));
		ClientWindow.run(() -> {
			chooser().setSelectedFiles(new File[] { music });
			chooser().approveSelection();
		});
		// Checking the low box adds LOW to the saved file. The server then lists both qualities,
		// "low high", so high stays on alongside it.
		ClientWindow.run(() -> check(wizard, "JBI.quality.low").doClick());
		ClientWindow.click("OK");
		String xml = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains(music.getAbsolutePath()) && xml.contains("LOW"));

		int port = LibraryFixture.freePort();
		Launcher server = LibraryFixture.serve(account, port, Collections.<String>emptyList());
		try {
			String root = new String(new URL("http://127.0.0.1:" + port + "/1/Categories.xml").openStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(root, root.contains("quality=\"low high\""));
		} finally {
			server.close();
		}

		JFrame again = Launcher.configure(account);
		// The reopened wizard shows the saved folder as the only row, with both quality boxes
		// checked.
		assertEquals(Collections.singletonList(music.getAbsolutePath()), ClientWindow.titles((JTable) widget(again, "JBI.folders")));
		assertTrue(ClientWindow.edt(() -> check(again, "JBI.quality.low").isSelected() && check(again, "JBI.quality.high").isSelected()));
		// The low box is toggled and then the dialog is cancelled; the file must match the earlier
		// text byte for byte.
		ClientWindow.run(() -> check(again, "JBI.quality.low").doClick());
		ClientWindow.click("Cancel");
		assertEquals(xml, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

		JFrame noQuality = Launcher.configure(account);
		ClientWindow.run(() -> {
			// Both boxes start checked, so these two clicks uncheck both. The saved file then
			// keeps the folder but has neither LOW nor a qualities entry.
			check(noQuality, "JBI.quality.low").doClick();
			check(noQuality, "JBI.quality.high").doClick();
		});
		ClientWindow.click("OK");
		xml = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
		assertTrue("high only", xml.contains(music.getAbsolutePath()) && !xml.contains("LOW") && !xml.contains("qualities"));

		JFrame nothing = Launcher.configure(account);
		// Disabling sharing removes server.xml outright, and a server started on the account then
		// throws, with "shares nothing" in its message.
		ClientWindow.run(() -> check(nothing, "JBI.disabled").doClick());
		ClientWindow.click("OK");
		assertFalse(stored.exists());
		try {
			Launcher.server(account, LibraryFixture.freePort(), Collections.<String>emptyList()).close();
			fail("a server sharing nothing started");
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("shares nothing"));
		}
	}

	/**
	 * Looks the id up in the wizard's skin content pane with ".0" appended; the cast requires the
	 * wizard to be a SkinFrame.
	 */
	private static Object widget(JFrame wizard, String id) {
		return ((SkinFrame) wizard).getSkinContentPane().findComponent(id + ".0");
	}

	private static AbstractButton check(JFrame wizard, String id) {
		return (AbstractButton) widget(wizard, id);
	}

	private static JFileChooser chooser() {
		return ClientWindow.dialog(JFileChooser.class);
	}
}
