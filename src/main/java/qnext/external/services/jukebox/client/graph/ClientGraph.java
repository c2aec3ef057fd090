package qnext.external.services.jukebox.client.graph;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.common.data.interf.SinkExchange;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.jukebox.media.nodes.NodeRoot;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.graph.core.Status;

/**
 * The components of a client, in a registry: preparing joins the node store to the message exchange
 * of the client node and runs the lifecycle components through init; starting activates them.
 */
public class ClientGraph implements Disposable
{
	private final Class exchangeType;
	private final ComponentRegistry registry = new ComponentRegistry();

	/** the handlers of the lifecycle components bound, by component */
	private final Map handlers = new LinkedHashMap();
	private Status status;

	/**
	 * @param exchangeType the class of the message exchange with the server, a SinkExchange
	 */
	public ClientGraph(Class exchangeType) throws Exception
	{
		if (false == SinkExchange.class.isAssignableFrom(exchangeType))
		{
			throw new IllegalArgumentException(exchangeType.getName() + " is not a SinkExchange");
		}
		this.exchangeType = exchangeType;
	}

	public ComponentRegistry getRegistry()
	{
		return registry;
	}

	/** The search of the graph's window. */
	public ItemFilter getFilter()
	{
		return new ItemFilter(registry);
	}

	/**
	 * Joins the registered node store and exchange both ways, gives the store the node types of the
	 * node root, and inits the lifecycle components.
	 * @return PREPARED, or FAILED if the store or the exchange is missing or a component fails
	 */
	public synchronized Status prepare()
	{
		SinkExchange exchange = (SinkExchange) registry.lookup(exchangeType);
		NodeStore store = (NodeStore) registry.lookup(NodeStore.class);
		if (null == exchange || null == store)
		{
			return status = Status.FAILED;
		}
		exchange.setOutputSink(store.getListener());
		store.setOutputSink(exchange.getListener());
		NodeRoot root = (NodeRoot) registry.lookup(NodeRoot.class);
		if (null != root)
		{
			store.setNodeFactory(root.getNodeFactory());
		}
		return status = initComponents() ? Status.PREPARED : Status.FAILED;
	}

	/**
	 * Inits the lifecycle components registered since, then activates all.
	 * @return SUCCESS, or FAILED if the graph is not prepared or a component fails
	 */
	public synchronized Status start()
	{
		if (Status.PREPARED != status || false == initComponents())
		{
			return Status.FAILED;
		}
		for (Iterator it = handlers.values().iterator(); it.hasNext();)
		{
			if (LifecycleState.FAILED == ((LifecycleHandler) it.next()).onActivate())
			{
				return status = Status.FAILED;
			}
		}
		return status = Status.SUCCESS;
	}

	private boolean initComponents()
	{
		for (Iterator it = registry.lookupAll(LifecycleComponent.class).iterator(); it.hasNext();)
		{
			LifecycleComponent component = (LifecycleComponent) it.next();
			if (false == handlers.containsKey(component))
			{
				LifecycleHandler handler = component.bind(registry);
				handlers.put(component, handler);
				if (LifecycleState.FAILED == handler.onInit())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Releases the lifecycle components and disposes the components the registry made.
	 */
	public synchronized void dispose()
	{
		for (Iterator it = handlers.values().iterator(); it.hasNext();)
		{
			((LifecycleHandler) it.next()).onRelease();
		}
		handlers.clear();
		registry.dispose();
	}
}
