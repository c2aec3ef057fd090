package qnext.external.services.common.data.queue;

import qnext.external.services.common.data.interf.Listener;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.async.event.result.ResultEvent;

/**
 * Waits for the one node it requests from a pin tree: the tree hands it the node (null if there is
 * none) as a result event. Callers poll isDone, waiting on the waiter as a monitor.
 */
public abstract class RequestWaiter implements Listener {

	protected final PinTree tree;
	protected final SendNodeSet sender;

	private volatile boolean done;

	protected RequestWaiter(PinTree tree, SendNodeSet sender) {
		this.tree = tree;
		this.sender = sender;
	}

	public abstract void onResult(ResultEvent event);

	public void setDone(boolean done) {
		this.done = done;
		if (done) {
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public boolean isDone() {
		return done;
	}
}
