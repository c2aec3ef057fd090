package qnext.external.services.jukebox.media.data.command;

import java.util.List;
import java.util.Vector;

import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.channel.Channel;

/**
 * Asks again for the artist and album of the track of a request; it takes the channels that carry them.
 */
public class TrackUpdate extends TreeNode2 implements Channel.Holder {

	private final TrackRequest request;

	/**
	 * The channels are kept in the order they were added, duplicates included; Vector synchronizes
	 * each add.
	 */
	private final List channels = new Vector();

	public TrackUpdate(NodeSpec spec, TrackRequest request) {
		super(spec);
		this.request = request;
	}

	public TrackRequest getRequest() {
		return request;
	}

	public void addChannel(Channel channel) {
		channels.add(channel);
	}
}
