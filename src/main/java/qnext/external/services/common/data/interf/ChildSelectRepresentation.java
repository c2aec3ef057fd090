package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.component.event.Event;

/**
 * The input side of a child list representation.
 */
public interface ChildSelectRepresentation extends InputRepresentation
{
	/**
	 * An event whose value is a String[] fetches the selected node and its children.
	 */
	void update(Event event);
}
