package qnext.external.services.common.data.navigation;

import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.interf.ContextAware;

/**
 * Combines context awareness with an access policy, and its context is set from a NodeRequest.
 */
public interface ContextHandler extends ContextAware, AccessPolicy
{
	/**
	 * Set context for the handler.
	 *
	 * @param request (new)request.
	 */
	public void setContext(NodeRequest request);
}
