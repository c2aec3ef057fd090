package qnext.external.services.jukebox.media.data.command;

import java.util.List;
import java.util.Vector;

import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.channel.Channel;
import qnext.external.services.jukebox.engine.media.node.TrackNode;

/**
 * Asks for the duration, artist and album of a track node; it takes the channels that carry them.
 */
public class TrackRequest extends TreeNode2 implements Channel.Holder {

	private final TrackNode track;

	/**
	 * The channels are kept in the order they were added, duplicates included; Vector synchronizes
	 * each add.
	 */
	private final List channels = new Vector();

	public TrackRequest(NodeSpec spec, TrackNode track) {
		super(spec);
		this.track = track;
	}

	public TrackNode getTrack() {
		return track;
	}

	public void addChannel(Channel channel) {
		channels.add(channel);
	}
}
