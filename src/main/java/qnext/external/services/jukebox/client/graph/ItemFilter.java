package qnext.external.services.jukebox.client.graph;

import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * The search of a client graph: a search expression of the host's search box becomes the Search
 * Results list of the graph's window.
 */
public class ItemFilter
{
	private final ServiceRegistry registry;

	public ItemFilter(ServiceRegistry registry)
	{
		this.registry = registry;
	}

	/**
	 * Searches the library for the tracks matching the expression.
	 * @throws DataException when the graph has no window to show them
	 */
	public void apply(String expression) throws DataException
	{
		KJBClientGui gui = (KJBClientGui) registry.lookup(KJBClientGui.class);
		if (null == gui || null == gui.getNavigator())
		{
			throw new DataException("No jukebox window to search in");
		}
		gui.getNavigator().search(expression);
	}
}
