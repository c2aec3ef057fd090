package qnext.external.services.lib.component.core;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * The components of a graph, found by type: the first one registered that is of the type.
 */
public class ComponentRegistry implements ServiceRegistry, Disposable
{
	private final List components = new ArrayList();

	/** the components resolve made */
	private final List created = new ArrayList();

	/**
	 * Adds a component; null is skipped.
	 */
	public synchronized void register(Object component)
	{
		if (null != component && false == components.contains(component))
		{
			components.add(component);
		}
	}

	public synchronized Object lookup(Class type)
	{
		List found = lookupAll(type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The components of the type, in the order they were registered. */
	public synchronized List lookupAll(Class type)
	{
		List found = new ArrayList();
		for (int i = 0; i < components.size(); i++)
		{
			if (type.isInstance(components.get(i)))
			{
				found.add(components.get(i));
			}
		}
		return found;
	}

	/**
	 * The component of the type; if there is none, one is made with the type's constructor without
	 * arguments, registered, and disposed with the registry.
	 */
	public synchronized Object resolve(Class type)
	{
		Object component = lookup(type);
		if (null == component)
		{
			try
			{
				component = type.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException ex)
			{
				throw new IllegalStateException("Cannot make a " + type.getName(), ex);
			}
			register(component);
			created.add(component);
		}
		return component;
	}

	public synchronized void dispose()
	{
		CollectionUtils.disposeAll(created);
		components.clear();
	}
}
