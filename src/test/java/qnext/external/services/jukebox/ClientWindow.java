package qnext.external.services.jukebox;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.services.Launcher;

/**
 * The client window the launcher's client command opens on a server of the library fixture, and the
 * means to drive it on the event thread.
 */
final class ClientWindow {
	final Launcher launcher;
	final JFrame frame;
	final KJBClientGui gui;

	private ClientWindow(Launcher launcher) throws Exception {
		this.launcher = launcher;
		frame = launcher.openClient();
		Object manager = field(ServiceClient.class, launcher.getClient(), "clientManager");
		Object node = manager.getClass().getMethod("lookupClient", int.class).invoke(manager,
				field(ServiceClient.class, launcher.getClient(), "threadId"));
		gui = (KJBClientGui) field(node.getClass(), node, "clientGui");
	}

	/** Starts the server of the account on the music folder and opens a window on it. */
	static ClientWindow open(File account, File music) throws Exception {
		return new ClientWindow(LibraryFixture.serve(account, LibraryFixture.freePort(), music));
	}

	/** Opens another window on the same server. */
	ClientWindow reopen() throws Exception {
		return new ClientWindow(launcher);
	}

	static Object field(Class type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static <T> T edt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception ex) {
				failure[0] = ex;
			}
		});
		if (null != failure[0]) {
			throw failure[0];
		}
		return (T) result[0];
	}

	static void run(Runnable run) throws Exception {
		edt(() -> {
			run.run();
			return null;
		});
	}

	/** Waits (up to the seconds) until the condition holds on the EDT. */
	static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 10 * seconds && !ClientWindow.<Boolean>edt(condition); i++) {
			Thread.sleep(100);
		}
		return edt(condition);
	}

	static int rowOf(JTree tree, String label, int from) {
		for (int row = from + 1; row < tree.getRowCount(); row++) {
			if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
				return row;
			}
		}
		return -1;
	}
}
