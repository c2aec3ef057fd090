package qnext.external.services.jukebox.core.init;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;

/**
 * Registers the node types of the Jukebox's tree, so that nodes read from a peer are known
 * whichever side loaded its classes first.
 */
public final class JukeboxInit
{
	private static Tuid[] nodeTypes;

	private JukeboxInit()
	{
	}

	/**
	 * Runs once only; later calls find the array set. Reading each TUID field initializes that
	 * node class.
	 */
	public static synchronized void initialize()
	{
		if (null == nodeTypes)
			nodeTypes = new Tuid[] { NodeSettings.TUID, NodeIds.CATEGORY_TUID, TrackNode.TUID, ChunkContainer.TUID, ChunkNode.TUID };
	}
}
