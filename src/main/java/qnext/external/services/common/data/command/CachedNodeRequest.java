package qnext.external.services.common.data.command;

import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.TreeNode2;

/**
 * Asks for a node of which the peer has sent its cached values beforehand.
 */
public class CachedNodeRequest extends TreeNode2 {

	public CachedNodeRequest(NodeSpec spec) {
		super(spec);
	}
}
