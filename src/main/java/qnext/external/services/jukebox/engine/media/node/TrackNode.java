package qnext.external.services.jukebox.engine.media.node;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.send.channel.Channel;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * A track: its properties (Title, Artist, Album, Genre, Duration, Size [Bytes], Encoding, Name) and one
 * chunk folder for each quality it is streamed in, in the order of QualityLevel.toIndex. As a command,
 * it holds the channels that carry its duration, label, artist and album, by tag key.
 */
public class TrackNode extends ChildList implements PropertyInterface, Channel.Holder {

	/**
	 * NodeRoot matches types with ==, so this one instance is the track type. ITEM_TYPE and
	 * COMMAND_TYPE are the same object.
	 */
	public static final Tuid TUID = new Tuid(3, "Track");
	public static final Tuid ITEM_TYPE = TUID;
	public static final Tuid COMMAND_TYPE = TUID;

	private static final TagKeys KEYS = TagKeys.getInstance();

	/**
	 * Keyed by channel name: a later channel of the same name replaces the earlier one. Hashtable
	 * takes no null name. Transient: the channels are not serialized with the node.
	 */
	private final transient Map channels = new Hashtable();

	public TrackNode(NodeSpec spec) {
		super(spec);
	}

	@Override
	public Tuid getTuid() {
		return TUID;
	}

	/** Tracks are kept in the client's cache: their lists name their versions. */
	@Override
	public boolean isCacheable() {
		return true;
	}

	/**
	 * The library key of the track: its id.
	 */
	public SongKey getKey() {
		// The key is built from the long value of the node's id.
		return new SongKey(getDuid().longValue());
	}

	public void addChannel(Channel channel) {
		channels.put(channel.getName(), channel);
	}

	public Channel getDurationChannel() {
		// null when no channel of that tag key was added.
		return (Channel) channels.get(KEYS.DURATION_KEY);
	}

	public Channel getArtistChannel() {
		return (Channel) channels.get(KEYS.AUTHOR_KEY);
	}

	public Channel getAlbumChannel() {
		return (Channel) channels.get(KEYS.ALBUM_KEY);
	}
}
