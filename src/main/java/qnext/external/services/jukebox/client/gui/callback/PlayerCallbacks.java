/*
 * Declares three no-argument hooks that implementers supply for open, close and refresh events.
 */
package qnext.external.services.jukebox.client.gui.callback;

public interface PlayerCallbacks {

	void onOpen();

	void onClose();

	void refresh();

}
