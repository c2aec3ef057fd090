package qnext.external.services.jukebox.service;

import qnext.external.services.common.base.KBaseClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The server side of one peer connected to the Jukebox.
 */
public class JukeboxServiceClient extends KBaseClient
{
	public JukeboxServiceClient(CommonAPI api, BroadcastNode node, Object service)
	{
		super(api, node);
	}
}
