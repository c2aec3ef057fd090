package qnext.external.services.common.data.representation;

import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.InputRepresentation;
import qnext.external.services.common.data.interf.OutputRepresentation;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.InputSelector;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.SelectorOwner;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * Base of the client's representations of a remote node: a representation is bound to its owner's
 * services (<code>bind</code>), selects a node through its input channel, fetches it and its children
 * through the NodeStore and shows them on its output. Received nodes and input events are handled one
 * at a time, in order.
 */
public abstract class AbstractRepresentation implements LifecycleComponent, SelectorOwner, Disposable
{
	/** registry of the input selectors: the representation itself */
	protected final SelectorOwner selectorRegistry = this;

	private ServiceRegistry registry;
	private NodeStore nodeStore;
	private Duid nodeDuid;
	/** the node being handed to onNodeReceived */
	private TreeNode2 delivering;

	private final LinkedList tasks = new LinkedList();
	private boolean running;
	/** held while a node is handed on, so that dispose waits for it */
	private final Object handing = new Object();

	/**
	 * Runs the representation's lifecycle: finds the NodeStore, attaches the input channel, releases.
	 */
	public class Binder implements LifecycleHandler
	{
		private final LifecycleComponent component;

		public Binder(LifecycleComponent component)
		{
			this.component = component;
		}

		public ServiceRegistry getRegistry()
		{
			return component.getRegistry();
		}

		public LifecycleState onInit()
		{
			nodeStore = (NodeStore) getRegistry().lookup(NodeStore.class);
			return null == nodeStore ? LifecycleState.FAILED : LifecycleState.INITIALIZED;
		}

		public LifecycleState onActivate()
		{
			onAttach();
			return LifecycleState.ACTIVE;
		}

		public LifecycleState onRelease()
		{
			nodeStore = null;
			return LifecycleState.RELEASED;
		}
	}

	public LifecycleHandler bind(ServiceRegistry registry)
	{
		this.registry = registry;
		return createHandler();
	}

	public ServiceRegistry getRegistry()
	{
		return registry;
	}

	protected abstract LifecycleHandler createHandler();

	/**
	 * Called when the representation becomes active.
	 */
	protected void onAttach()
	{
	}

	public abstract void setOutUpdateRepresentation(OutputRepresentation outRep);

	public abstract InputRepresentation getInSelectRepresentation();

	/**
	 * Handles a fetched node, carried by the event.
	 */
	protected abstract void onNodeReceived(Event event);

	public void register(InputSelector selector)
	{
		selector.setOpen(true);
	}

	public void unregister(InputSelector selector)
	{
		selector.setOpen(false);
	}

	public void post(Runnable task)
	{
		synchronized (tasks)
		{
			tasks.add(task);
			if (true == running)
			{
				return;
			}
			running = true;
		}
		while (true)
		{
			Runnable next;
			synchronized (tasks)
			{
				next = (Runnable) tasks.poll();
				running = null != next;
			}
			if (null == next)
			{
				return;
			}
			try
			{
				next.run();
			}
			catch (RuntimeException e)
			{
				DebugLog.logException(e);
			}
		}
	}

	protected Duid getNodeDuid()
	{
		return nodeDuid;
	}

	/**
	 * Selects the node to show; <code>fetchNode</code> fetches it.
	 */
	protected void requestNode(Duid duid)
	{
		nodeDuid = duid;
	}

	/**
	 * Fetches the selected node; it is handed to <code>onNodeReceived</code>.
	 */
	protected void fetchNode()
	{
		fetch(nodeDuid, null);
	}

	/**
	 * Fetches a child of the selected node; it is handed to <code>onNodeReceived</code>.
	 * 
	 * @param queued true for a child taken from the fetch queue, false for a fetch again of the child
	 *        being received: it is handed on only if another version comes.
	 */
	protected void fetchChild(Duid duid, boolean queued)
	{
		TreeNode2 known = delivering;
		fetch(duid, false == queued && null != known && known.getDuid().equals(duid) ? known : null);
	}

	private void fetch(Duid duid, final TreeNode2 known)
	{
		NodeStore store = nodeStore;
		if (null == store || null == duid)
		{
			return;
		}
		store.fetch(duid, new NodeStore.Receiver()
		{
			public void onNode(final TreeNode2 node)
			{
				post(new Runnable()
				{
					public void run()
					{
						synchronized (handing)
						{
							if (null != nodeStore && (null == known || false == known.equals(node)))
							{
								delivering = node;
								try
								{
									onNodeReceived(new Event(node));
								}
								finally
								{
									delivering = null;
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Stops handing on nodes and drops the services.
	 */
	public void dispose()
	{
		synchronized (handing)
		{
			nodeStore = null;
			registry = null;
		}
		synchronized (tasks)
		{
			tasks.clear();
		}
	}
}
