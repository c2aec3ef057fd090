package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.component.event.Event;

/**
 * Receives the children of a remote node, as events carrying a ChildListMessage.
 */
public interface ChildListOutput extends OutputRepresentation
{
	void onChildListUpdate(Event event);
}
