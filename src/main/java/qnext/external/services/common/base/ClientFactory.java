package qnext.external.services.common.base;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Creates the client object that serves one peer thread.
 */
public interface ClientFactory
{
	public KBaseClient newClientObject(CommonAPI api, BroadcastNode node, Object serviceRef);
}
