package qnext.external.services.common.data.navigation;

import qnext.external.services.common.data.interf.Navigable;
import qnext.external.services.lib.async.event.result.ResultEvent;

/**
 * A Navigable that moves to the item carried by a result event.
 */
public interface Navigator extends Navigable
{
	/**
	 * Navigation to the selected item.
	 *
	 * @param result
	 */
	public void navigate(ResultEvent result);

}
