package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * The client's check of its version against the client version of the peer it connects to.
 */
public class KJBClientVersionTest {

	@Test
	public void warnsOfAPeerClientOfAnIncompatibleVersion() throws Exception {
		assertNull(warningFor("3.0.3.3166"));
		assertEquals(JukeboxConstantsProvider.getInstance().getMessage(2), warningFor("2.1.0.20"));
	}

	/** The warning the client shows for a peer client of the version, closed; null if none. */
	private static Object warningFor(final String peerVersion) throws Exception {
		// An anonymous subclass sets the client's fields directly, with no launcher or window.
		final KJBClient client = new KJBClient() {
			{
				api = new ClientAPI(new BroadcastNode(2, "peer"));
				component = new JPanel();
				descriptor = new PeerServiceDescriptor(peerVersion, null);
			}
		};
		// The check is queued rather than run through edt(). If the warning is modal,
		// invokeAndWait would block until it is closed.
		SwingUtilities.invokeLater(() -> client.checkVersionCompatibility());
		ClientWindow.run(() -> { }); // the check has run, or its warning is up
		return ClientWindow.edt(() -> {
			JOptionPane warning = ClientWindow.dialog(JOptionPane.class);
			if (null == warning) {
				return null;
			}
			// Closing the warning lets the queued check return.
			SwingUtilities.getWindowAncestor(warning).dispose();
			return warning.getMessage();
		});
	}
}
