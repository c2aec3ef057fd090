package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.jukebox.engine.media.node.TrackNode;

/**
 * Node types a category list holds besides its categories.
 */
public class NodeFlags
{
	/** A category the server adds of its own (not one of the library's). */
	public static final Tuid SPECIAL_CATEGORY_TUID = new Tuid(20, "Special category");
	/** An item of a category: a track. */
	public static final Tuid ITEM_TUID = TrackNode.TUID;
}
