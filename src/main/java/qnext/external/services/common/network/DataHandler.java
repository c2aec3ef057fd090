package qnext.external.services.common.network;

import qnext.external.services.common.base.ThreadInfo;

/**
 * Handles a value that arrived on a node of a peer.
 */
public interface DataHandler
{
	/**
	 * @param source where answers to the peer go
	 * @param info the peer thread
	 * @param params the slot of the node the value came on
	 * @param value the value
	 * @return true if the value was handled
	 */
	public boolean handleData(ValueAcceptor source, ThreadInfo info, int params, Object value);
}
