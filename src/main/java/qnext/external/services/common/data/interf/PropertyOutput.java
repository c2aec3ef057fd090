package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.component.event.Event;

/**
 * Receives the properties of a remote node, as events carrying its MediaProperties.
 */
public interface PropertyOutput extends OutputRepresentation
{
	/**
	 * Each call carries one node's properties as the event's value.
	 */
	void onPropertyUpdate(Event event);
}
