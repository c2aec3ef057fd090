package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.common.data.CommandBatch;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.channel.Channel;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Runs the commands peers send as nodes: a command reads what the node asks for, and senders put its
 * values, one each, on channels that the node holds. Subclasses choose the commands for a node.
 */
public abstract class CommandDispatcher implements Disposable {

	/**
	 * Reads the values a node asks for, by tag key. Its key is the node's id unless one is set.
	 */
	public abstract static class Command implements CommandBatch.Task {
		protected TreeNode2 node;
		protected Object key;

		public void setKey(Object key) {
			this.key = key;
		}

		public Object getKey() {
			return key;
		}

		public abstract Object getValue(String tag);
	}

	/**
	 * Puts one value of its command on its channel. A sender given a key sends only for that key.
	 */
	public abstract static class Sender implements CommandBatch.Task {
		private final Channel channel;
		private Command source;
		private Object key;

		protected Sender(String tag) {
			channel = new Channel(tag);
		}

		public Channel getChannel() {
			return channel;
		}

		public void setKey(Object key) {
			this.key = key;
		}

		public boolean run() {
			if (null != key && false == key.equals(source.getKey())) {
				return false;
			}
			channel.setValue(source.getValue(channel.getName()));
			return true;
		}
	}

	/** The commands in use. */
	protected final Collection commands = new Vector();

	private final Map chains = new Hashtable();

	private volatile boolean closed;

	/**
	 * Feeds the sender from the command, adds it to the batch and gives its channel to the node.
	 */
	protected void linkSender(TreeNode2 node, Sender sender, Command command, CommandBatch batch) {
		command.node = node;
		if (null == command.key) {
			command.key = node.getDuid();
		}
		sender.source = command;
		batch.add(sender);
		if (node instanceof Channel.Holder) {
			((Channel.Holder) node).addChannel(sender.getChannel());
		}
	}

	/**
	 * Keeps the chain (a command and its senders) that feeds a node's channels; the command of the
	 * chain it replaces is no longer in use.
	 */
	protected void linkChain(TreeNode2 node, Collection chain) {
		Collection old = (Collection) chains.put(node.getDuid(), chain);
		if (null != old) {
			commands.removeAll(old);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Runs the commands for a node; true when they were accepted.
	 */
	public abstract boolean execute(Object target);

	public abstract void commandReceived(Object source, String column, String value);

	public void dispose() {
		closed = true;
		commands.clear();
		chains.clear();
	}
}
