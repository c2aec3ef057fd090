package qnext.external.services.jukebox.client.data;

import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.representation.DataRequest2;

/**
 * Hides list items that have nothing to show in a track list.
 */
public class ItemFilter
{
	/**
	 * @return true for an item that came without its properties and without an error code: the row
	 *         would be empty
	 */
	public static boolean isFiltered(DataRequest2 item)
	{
		MediaProperties properties = item.getProperties();
		return null == properties || properties.isEmpty();
	}
}
