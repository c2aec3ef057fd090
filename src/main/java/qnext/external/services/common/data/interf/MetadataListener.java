package qnext.external.services.common.data.interf;

import qnext.external.services.lib.async.event.result.ResultEvent;

/**
 * Told when the metadata of an item has been loaded.
 */
public interface MetadataListener
{
	/**
	 * @param result its value is the item's MediaProperties, null when they could not be loaded
	 */
	void onMetadataLoaded(ResultEvent result);
}
