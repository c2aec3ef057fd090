package qnext.external.services.common.client.gui;

import qnext.external.services.common.gui.skin.SkinPanelContext;
import qnext.external.services.lib.component.core.ComponentContainer;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * The base of a service window living in a client graph: the graph's init joins the window's
 * container to the graph and calls {@link #initServices()}, its activation {@link #initialize()}, its
 * release {@link #dispose()}.
 */
public abstract class BaseClientGui implements LifecycleComponent, Disposable
{
	/** the skin context of the window's form */
	protected SkinPanelContext skinContext;

	private ServiceRegistry registry;

	/** The window's own container. */
	public abstract ComponentContainer getComponentContainer();

	/** Registers the window's services in its container. */
	public abstract void initServices();

	/** Builds the window. */
	public abstract void initialize();

	public LifecycleHandler bind(ServiceRegistry registry)
	{
		this.registry = registry;
		return new LifecycleHandler()
		{
			public LifecycleState onInit()
			{
				getComponentContainer().setParent(BaseClientGui.this.registry);
				initServices();
				return LifecycleState.INITIALIZED;
			}

			public LifecycleState onActivate()
			{
				initialize();
				return LifecycleState.ACTIVE;
			}

			public LifecycleState onRelease()
			{
				dispose();
				return LifecycleState.RELEASED;
			}
		};
	}

	public ServiceRegistry getRegistry()
	{
		return registry;
	}

	public SkinPanelContext getSkinContext()
	{
		return skinContext;
	}

	public void dispose()
	{
		skinContext = null;
	}
}
