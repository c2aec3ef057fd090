package qnext.external.services.common.network;

import qnext.services.api.BroadcastNode;

/**
 * One node of a peer in a NodeRegistry, at its slot.
 */
public class NodeEntry
{
	private final BroadcastNode	node;
	/**
	 * The index of this entry in its registry's list. Removal leaves a null there, so slots are
	 * never reused.
	 */
	private final int			slot;

	public NodeEntry(BroadcastNode node, int slot)
	{
		this.node = node;
		this.slot = slot;
	}

	public BroadcastNode getNode() { return node; }

	/**
	 * The value as it is handled: node values are byte arrays, anything else is rejected (null).
	 */
	public Object convert(Object raw) { return (raw instanceof byte[]) ? raw : null; }

	/** The slot of this node. */
	public int getSlot() { return slot; }
}
