package qnext.external.services.common.data.navigation;

import qnext.external.services.common.data.interf.Listener;
import qnext.external.services.lib.async.event.result.ResultEvent;

/**
 * Listener to node result.
 *
 *
 */
public interface NodeListener extends Listener
{
	/**
	 * Node result event.
	 *
	 * @param event
	 */
	public void onNodeEvent(ResultEvent event);

}
