package qnext.external.services.common.data.send.event;

import qnext.external.services.common.data.node.TreeNode2;

/**
 * A node of the send tree that has become ready.
 */
public class SendEvent {
	private final TreeNode2 node;

	public SendEvent(TreeNode2 node) {
		this.node = node;
	}

	public TreeNode2 getNode() {
		return node;
	}
}
