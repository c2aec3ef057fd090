package qnext.external.services.common.data.representation;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.InputRepresentation;
import qnext.external.services.common.data.interf.OutputRepresentation;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.interf.PropertyOutput;
import qnext.external.services.common.data.interf.PropertySelectRepresentation;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.InputSelector;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.SelectorOwner;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * This class represents the property of a remote tree node. node is fetched when an event from the in-selector arrives. 
 * No further communication except from node events take place then.  
 * 
 * 
 */
public class PropertyRepresenter extends AbstractRepresentation
	implements Disposable
{
	private PropertyOutput outRepresentation;
	private PropertyInSelector inSelector;
	
	/** properties received on the input channel, merged into fetched nodes */
	private MediaProperties propertyCache;

	private int state = 0;
	private static final int STATE_DISPOSING 	= 1;
		
	protected class PropertyBinder extends AbstractRepresentation.Binder
	{
		public PropertyBinder(LifecycleComponent factory)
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
		// Registration here is undone in PropertyBinder.onRelease.
		selectorRegistry.register(inSelector);
	}

	@Override
	protected LifecycleHandler createHandler()
	{
		return new PropertyBinder(this);
	}
	
	/**
	 * Sets the output representation.
	 * 
	 * @param outRep The output representation.
	 */
	@Override
	public void setOutUpdateRepresentation(OutputRepresentation outRep)
	{
		this.outRepresentation = (PropertyOutput) outRep;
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
			inSelector = new PropertyInSelector(this);
		}
		return inSelector;
	}
	
	@Override
	protected void onNodeReceived(Event event)
	{
		// simply forward to user
		TreeNode2 node = (TreeNode2) event.getValue();
		if (node instanceof PropertyInterface)
		{
			MediaProperties property = ((PropertyInterface) node).getProperty();
			// Cached entries are put over the fetched properties, so values from a preceding cache
			// update win on equal keys.
			if (null != propertyCache)
			{
				// be prepared for preceeding cache update commands
				property.putAll(propertyCache);
				// Only a node merged with cached values is passed to cacheNode.
				node.cacheNode();
			}
			outRepresentation.onPropertyUpdate(new Event(property));
		}
		else 
		{
			// Any node without properties is a hard error, not a silent skip.
			throw new IllegalStateException("PropertyRepresenter received a node that doesn't implement PropertyInterface");
		}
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
	}

	/**
	 * The classes managing the input messages.
	 * 
	 */
	private class PropertyInSelector extends InputSelector implements PropertySelectRepresentation
	{
		public PropertyInSelector(SelectorOwner parent)
		{
			super(parent);
		}
		
		public void updateCache(Event event)
		{
			// in case a cache update command is followed by a fetch
			Object value = event.getValue();
			if (value instanceof MediaProperties)
			{
				// The cache is stored before dispatch, so a fetch handled afterwards merges it.
				propertyCache = (MediaProperties) value;
			}
			super.dispatch(event);
		}

		/**
		 * Handles the node request by caching the given duid and fetching the node. 
		 * When the node is fetched the <code>onNodeReceived()</code> method is called posting
		 * the fetched node.
		 */
		public void onSelect(Duid duid)
		{
			requestNode(duid);
		}

		/**
		 * Fetches the node.
		 */
		public void handleEvent(Event event)
		{
			// Every dispatched event, including cache updates, leads to a fetch.
			fetchNode();
		}	
	}
}
