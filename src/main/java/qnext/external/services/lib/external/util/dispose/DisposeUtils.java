package qnext.external.services.lib.external.util.dispose;

import java.util.Collection;
import java.util.Map;

/**
 * Empties containers without disposing what they hold.
 */
public final class DisposeUtils
{
	private DisposeUtils()
	{
	}

	/**
	 * Clears each collection and map of the array; other elements and nulls are skipped.
	 */
	public static void clearAll( Object[] objects )
	{
		for( Object obj : objects )
		{
			if( obj instanceof Collection )
				( (Collection)obj ).clear();
			else if( obj instanceof Map )
				( (Map)obj ).clear();
		}
	}
}
