package qnext.external.services.jukebox.core.types.ids;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.jukebox.engine.media.node.TrackNode;

/**
 * The node types of the items a track list shows.
 */
public class ItemTypeIds
{
	/** A track of the library. */
	public static final Tuid TRACK_TUID = TrackNode.TUID;
}
