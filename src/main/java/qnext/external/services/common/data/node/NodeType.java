package qnext.external.services.common.data.node;

/**
 * The side of the tree a node lives on.
 */
public enum NodeType {
	SENDER, RECEIVER, RECEIVER_ONLY, NOT_NODE
}
