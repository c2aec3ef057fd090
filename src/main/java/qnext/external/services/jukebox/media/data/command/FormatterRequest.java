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
public class FormatterRequest extends TreeNode2 implements Channel.Holder {

	private final TrackNode formatter;

	private final List channels = new Vector();

	public FormatterRequest(NodeSpec spec, TrackNode formatter) {
		super(spec);
		this.formatter = formatter;
	}

	public TrackNode getFormatter() {
		return formatter;
	}

	public void addChannel(Channel channel) {
		channels.add(channel);
	}
}
