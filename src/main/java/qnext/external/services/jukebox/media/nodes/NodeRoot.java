package qnext.external.services.jukebox.media.nodes;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;

/**
 * The client's node types: it makes the empty node of each type the server sends (root, category,
 * track, chunk folder, chunk) for its content to be read in.
 */
public class NodeRoot implements NodeStore.NodeFactory
{
	public NodeStore.NodeFactory getNodeFactory()
	{
		return this;
	}

	public TreeNode2 createNode(Tuid tuid, NodeSpec spec)
	{
		// Types are matched by identity: a Tuid that is equal but not the same instance gets no
		// node.
		if (NodeSettings.TUID == tuid)
		{
			return new NodeSettings(spec);
		}
		if (NodeIds.CATEGORY_TUID == tuid)
		{
			return new NodeIds(spec);
		}
		if (TrackNode.TUID == tuid)
		{
			return new TrackNode(spec);
		}
		if (ChunkContainer.TUID == tuid)
		{
			return new ChunkContainer(spec);
		}
		// A chunk starts with no bytes; an unknown type gives null.
		return ChunkNode.TUID == tuid ? new ChunkNode(spec, new byte[0]) : null;
	}
}
