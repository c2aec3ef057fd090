/*
 * Two boolean checks: access to one duid, and a move between two.
 */
package qnext.external.services.common.data.navigation;

import qnext.external.services.common.data.Duid;

public interface AccessPolicy
{
	public boolean canAccess(Duid duid);
	
	public boolean canMove(Duid source, Duid target);
}
