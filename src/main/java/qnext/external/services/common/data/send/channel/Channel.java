package qnext.external.services.common.data.send.channel;

/**
 * What one sender sends for a node: a value under a name (a tag key: duration, title, author, album).
 */
public class Channel {

	/**
	 * A node that takes the channels linked to it.
	 */
	public interface Holder {
		void addChannel(Channel channel);
	}

	private final String name;
	private volatile Object value;

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
