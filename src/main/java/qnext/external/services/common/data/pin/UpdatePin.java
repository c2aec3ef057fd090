package qnext.external.services.common.data.pin;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Listener;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.core.event.update.UpdateEvent;

/**
 * Follows the nodes it requests from a pin tree as they arrive; when it completes, its result and
 * its completion go on to its parent pin.
 */
public abstract class UpdatePin implements Listener {

	protected final PinTree tree;
	protected final SendNodeSet sender;
	protected UpdatePin parent;
	protected Object attachment;

	private volatile boolean done;
	private Object result;
	private Duid duid;
	private Runnable completionHandler;

	protected UpdatePin(PinTree tree, SendNodeSet sender) {
		this.tree = tree;
		this.sender = sender;
	}

	public abstract void onUpdate(UpdateEvent event);

	public void complete(boolean success) {
		done = true;
		Runnable handler = completionHandler;
		if (null != handler) {
			handler.run();
		}
		if (null != parent) {
			parent.setResult(result);
			parent.complete(success);
		}
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Runs once the pin completes; null for nothing.
	 */
	public void setCompletionHandler(Runnable handler) {
		completionHandler = handler;
	}

	/**
	 * The node this pin holds until it finishes.
	 */
	public void setDuid(Duid duid) {
		this.duid = duid;
	}

	/**
	 * Releases the node the pin holds and disposes the pin.
	 */
	public void finish() {
		if (null != duid) {
			release(duid);
		}
		dispose();
	}

	public void setParent(UpdatePin parent) {
		this.parent = parent;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Unpins a node this pin has requested.
	 */
	public void release(Duid duid) {
		sender.release(duid);
	}

	public void dispose() {
		parent = null;
		result = null;
	}
}
