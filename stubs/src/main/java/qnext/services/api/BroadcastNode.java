// Stand-in for the host's broadcast node: one peer thread of a zone, known by its thread id and
// the name of its user. A value set on it goes to the receiver on the other side (the host's
// network; in process, the launcher connects the two sides).
package qnext.services.api;

public class BroadcastNode {
	public interface Receiver {
		void receive(BroadcastNode node, Object value);
	}

	private final int threadID;
	private final String userName;
	private Receiver receiver;

	public BroadcastNode(int threadID, String userName) {
		this.threadID = threadID;
		this.userName = userName;
	}

	public int getThreadID() {
		return threadID;
	}

	public String getUserName() {
		return userName;
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public void setValue(Object value) {
		Receiver target = receiver;
		if (null != target) target.receive(this, value);
	}
}
