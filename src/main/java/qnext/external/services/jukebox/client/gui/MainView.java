package qnext.external.services.jukebox.client.gui;

import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.lib.component.core.ComponentContainer;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * The window's container in the client graph: its components (found first here, then in the graph),
 * and the list readings it runs - the tree's view and the content session.
 */
public class MainView implements ComponentContainer, RequestQueue
{
	private ServiceRegistry parent;
	private boolean active;
	private ItemFilter playlist;
	private CategoryView currentView;
	private CategoryView session;

	private final ComponentRegistry registry = new ComponentRegistry()
	{
		@Override
		public synchronized Object lookup(Class type)
		{
			Object found = super.lookup(type);
			return null == found && null != parent ? parent.lookup(type) : found;
		}
	};

	/** Joins the container to the graph's registry. */
	public void setParent(ServiceRegistry parent)
	{
		this.parent = parent;
	}

	public ComponentRegistry getRegistry()
	{
		return registry;
	}

	/** The container events are registered in: the graph's. */
	public MainView getParentContainer()
	{
		return this;
	}

	public ComponentRegistry getEventRegistry()
	{
		return parent instanceof ComponentRegistry ? (ComponentRegistry) parent : registry;
	}

	public void addComponent(Object component)
	{
		registry.register(component);
	}

	public void activate()
	{
		active = true;
	}

	public boolean isActive()
	{
		return active;
	}

	/** The client lists the readings come from. */
	public void setPlaylist(ItemFilter playlist)
	{
		this.playlist = playlist;
	}

	public void enqueue(CategoryView view)
	{
		if (null == view.getPlaylist())
		{
			view.setPlaylist(playlist);
		}
		view.load();
	}

	/** Shows a new tree view: the last one is dropped. */
	public void setCurrentView(CategoryView view)
	{
		if (null != currentView && view != currentView)
		{
			currentView.invalidate();
		}
		currentView = view;
		enqueue(view);
	}

	public CategoryView getCurrentView()
	{
		return currentView;
	}

	/** Shows a new content session. */
	public void showSession(CategoryView view)
	{
		session = view;
		enqueue(view);
	}

	public CategoryView getSession()
	{
		return session;
	}

	/** Reads the lists shown again. */
	public void refresh()
	{
		if (null != currentView)
		{
			currentView.load();
		}
		if (null != session)
		{
			session.load();
		}
	}
}
