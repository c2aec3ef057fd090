package qnext.external.services.lib.framework.component;

import java.util.LinkedList;
import java.util.List;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * The input channel of a component: events dispatched to it are kept until its owner registers it,
 * then handed to <code>handleEvent</code> in order, through the owner.
 */
public abstract class InputSelector implements Disposable
{
	private final SelectorOwner owner;
	private final List kept = new LinkedList();
	private boolean open;
	private boolean disposed;

	public InputSelector(SelectorOwner owner)
	{
		this.owner = owner;
	}

	/**
	 * Handles the event now if the selector is registered, else keeps it.
	 */
	public void dispatch(Event event)
	{
		synchronized (kept)
		{
			if (true == open)
			{
				post(event);
			}
			else if (false == disposed)
			{
				kept.add(event);
			}
		}
	}

	/**
	 * Opens (registered) or closes the selector; opening hands on the kept events.
	 */
	public void setOpen(boolean flag)
	{
		synchronized (kept)
		{
			open = flag && false == disposed;
			if (true == open && false == kept.isEmpty())
			{
				Object[] events = kept.toArray();
				kept.clear();
				post(events);
			}
		}
	}

	private void post(final Object... events)
	{
		owner.post(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < events.length && false == disposed; i++)
				{
					handleEvent((Event) events[i]);
				}
			}
		});
	}

	/**
	 * Handles an event of the channel.
	 */
	protected abstract void handleEvent(Event event);

	public void dispose()
	{
		synchronized (kept)
		{
			disposed = true;
			open = false;
			kept.clear();
		}
	}
}
