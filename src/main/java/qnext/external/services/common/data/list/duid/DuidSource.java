package qnext.external.services.common.data.list.duid;

import qnext.external.services.common.data.Duid;

/**
 * An indexed list of Duids (the chunk nodes of a stream).
 */
public interface DuidSource
{
	public int getCount();

	public Duid getDuid( int index );
}
