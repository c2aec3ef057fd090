package qnext.external.services.common.data.send;

import qnext.external.services.common.data.node.DataTree;

/**
 * The tree of the nodes a server sends; nodes are filled in while an update of the tree is open.
 */
public class SendDataTree extends DataTree {

	private int updates;
	private boolean closed;

	public SendDataTree() {
		super(null);
	}

	/**
	 * Opens an update of the tree unless the tree is closed; releaseUpdate ends it.
	 */
	public synchronized boolean isUpdating() {
		if (closed) {
			return false;
		}
		updates++;
		return true;
	}

	public synchronized void releaseUpdate() {
		updates--;
		notifyAll();
	}

	/**
	 * Takes no more updates and waits for the open ones.
	 */
	public synchronized void close() throws InterruptedException {
		closed = true;
		while (0 < updates) {
			wait();
		}
	}
}
