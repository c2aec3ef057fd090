package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

/**
 * The input side of a representation of a remote node.
 */
public interface InputRepresentation
{
	/**
	 * Selects the remote node the representation shows.
	 */
	void onSelect(Duid duid);
}
