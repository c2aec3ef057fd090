package qnext.external.services.common.data.representation;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.ChildListMessage;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.ChildListOutput;
import qnext.external.services.common.data.interf.ChildSelectRepresentation;
import qnext.external.services.common.data.interf.InputRepresentation;
import qnext.external.services.common.data.interf.OutputRepresentation;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.framework.component.InputSelector;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.SelectorOwner;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * This class represents the list of children of a given node. Therefore, when an event
 * from the in-selector arrives it fetchs the children list. ChildListRepresentation also
 * updates the the representation of a node, when it receives a node update.  
 * 
 * 
 */
public class ChildListRepresentation extends AbstractRepresentation
{
	private ChildListOutput outRepresentation;
	private ChildInSelector inSelector;
	private ChildList parentNode;
	
	/** registered tuids, shared by all instances */
	private static final TreeSet sharedTuids = new TreeSet();

	/** children currently beeing processed */
	private Set pendingDuids = Collections.synchronizedSet(new HashSet());

	private boolean flushScheduled = false;
	
	private List queue = new LinkedList();
	
	/** simple life cycle state */
	private int state = 0;
	
	private static final int STATE_DISPOSING 	= 1;
	
	protected class ChildBinder extends AbstractRepresentation.Binder
	{
		public ChildBinder(LifecycleComponent factory)
		{
			super(factory);
		}
		
		@Override
		public LifecycleState onRelease()
		{
			if (null != inSelector)
			{
				selectorRegistry.unregister(inSelector);
			}
			return super.onRelease();
		}
	}
	
	@Override
	protected void onAttach()
	{
		super.onAttach();
		selectorRegistry.register(inSelector);
	}

	@Override
	protected LifecycleHandler createHandler()
	{
		return new ChildBinder(this);
	}
	
	/**
	 * Sets the output representation.
	 * 
	 * @param outRep The output representation.
	 */
	@Override
	public void setOutUpdateRepresentation(OutputRepresentation outRep)
	{
		this.outRepresentation = (ChildListOutput) outRep;
	}

	/**
	 * Retrieves input channel which receives the commands.
	 * 
	 * @return The input channel.
	 */
	@Override
	public InputRepresentation getInSelectRepresentation()
	{
		if (null == inSelector)
		{
			inSelector = new ChildInSelector(this);
		}
		return inSelector;
	}
	
	@Override
	protected void onNodeReceived(Event event)
	{
		TreeNode2 node = (TreeNode2) event.getValue();
		Duid duid = node.getDuid();
		
		// A node with this representation's own duid is the parent; any other duid is one of its
		// children.
		if (false == duid.equals(getNodeDuid()))
		{
			// The answer frees a slot in the pending set, so the next batch may fetch one more
			// child.
			pendingDuids.remove(duid);
			
			MediaProperties properties = null;

			if (node instanceof PropertyInterface)
			{
				properties = ((PropertyInterface) node).getProperty();
				if (NodeStore.NODE_ERROR == node.getErrorCode())
				{
					// mark the error in the child's properties
					properties.put("Error", "256");
				}
				
			}
			
			ChildList.Entries info = parentNode.getChildList();
			// The child's index comes from the parent's entries; the parent must have arrived
			// first or parentNode is still null.
			sendChildren(properties, node, info.find(duid), info.getCount());

			// Children whose tuid is in the shared set get a second fetchChild call with false;
			// queued fetches pass true.
			if (true == isTuidRegistered(node))
			{
				fetchChild(duid, false);
			}

			// Once fewer than 1000 fetches are outstanding, one refill is dispatched;
			// flushScheduled stays set until handleEvent clears it, so only one refill is in
			// flight.
			if (pendingDuids.size() < 1000 && false == flushScheduled)
			{
				flushScheduled = true;
				// the input channel fetches the next queued children
				inSelector.dispatch(new Event(queue));
			}	
		}
		else 
		{
			parentNode = (ChildList) node;
			// send the total number of child nodes to the user
			
			ChildList.Entries info = parentNode.getChildList();
			int childCount = info.getCount();
			
			MediaProperties properties = null;
			if (node instanceof PropertyInterface)
			{
				properties = ((PropertyInterface) node).getProperty();
			}
			
			// Index -1 marks the parent's own entry; count carries its number of children.
			sendChildren(properties, node, -1, childCount);
			
			for (int i = 0; i < childCount; i++)
			{
				Duid childDuid = info.getDuid(i);
				// The queue list itself is the event value; handleEvent knows it by its LinkedList
				// type.
				queue.add(childDuid); // children are fetched in batches from the queue
			}
			
			// let the input channel start fetching the queued children
			inSelector.dispatch(new Event(queue));
		}
	}

	private void sendChildren(MediaProperties prop, VersionedItem node, int index, int count)
	{
		ChildEntry[] parents = new ChildEntry[1];
		parents[0] = new ChildEntry(prop, node, index, count);
		
		ChildListMessage message = new ChildListMessage(getNodeDuid(), parents);
		outRepresentation.onChildListUpdate(new Event(message));
	}
	
	/**
	 * Forces the representation to be disposed.
	 */
	@Override
	public void dispose()
	{
		// The first call moves to STATE_DISPOSING and tears down; later calls return at once.
		switch (state)
		{
		case 0:
			synchronized (this)
			{
				if (state == 0)
				{
					state = STATE_DISPOSING;
				}
			}
			break;
		case STATE_DISPOSING:
			return;
		}
		
		super.dispose();
		
		CollectionUtils.disposeAll((Object) new Object[] { inSelector });
		
		outRepresentation = null;
		inSelector = null;
		parentNode = null;
	}

	public static void registerTuid(Tuid tuid)
	{
		// sharedTuids is a TreeSet, so registered Tuid values must be mutually comparable.
		sharedTuids.add(tuid);
	}

	public static void unregisterTuid(Tuid tuid)
	{
		sharedTuids.remove(tuid);
	}

	public static boolean isTuidRegistered(TreeNode2 node)
	{
		return sharedTuids.contains(node.getTuid());
	}

	/**
	 * The classes managing the input messages.
	 * 
	 */
	private class ChildInSelector extends InputSelector implements ChildSelectRepresentation
	{
		public ChildInSelector(SelectorOwner parent)
		{
			super(parent);
		}
		
		public void update(Event event)
		{
			super.dispatch(event);
		}

		public void onSelect(Duid duid)
		{
			
			requestNode(duid);
		}

		/**
		 * Handles fetch requests and fetches queued children.
		 */
		public void handleEvent(Event event)
		{
			Object value = event.getValue();
			// A String[] value asks for the parent node itself.
			if (value instanceof String[])
			{
				fetchNode();
			}
			else if (value instanceof LinkedList)
			{
				flushScheduled = false;
				if (0 < queue.size())
				{
					int pending = pendingDuids.size();
					// At most 3000 children are outstanding at once; at or above that nothing is
					// taken from the queue.
					if (pending < 3000)
					{
						// Fills up to the 3000 limit, e.g. 2500 pending and 4000 queued gives 500
						// fetches.
						int fetchSize = Math.min(3000-pending, queue.size());
						for (int i = 0; i < fetchSize; i++)
						{
							Duid duid = (Duid)queue.remove(0);
							// Each duid is added to pending before its fetch, so the counts
							// checked here and in onNodeReceived include it.
							pendingDuids.add(duid);
							fetchChild(duid, true);
						}
					}
				}
			}
		}
	}
	
	
}
