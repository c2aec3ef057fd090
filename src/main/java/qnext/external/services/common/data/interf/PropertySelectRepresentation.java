package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.component.event.Event;

/**
 * The input side of a property representation.
 */
public interface PropertySelectRepresentation extends InputRepresentation
{
	/**
	 * Fetches the selected node; MediaProperties carried by the event are merged into it and cached.
	 */
	void updateCache(Event event);
}
