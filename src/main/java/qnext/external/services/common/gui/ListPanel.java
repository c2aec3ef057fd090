package qnext.external.services.common.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver of a list's items as a view streams them: keeps the items and tells its hooks what
 * changed. Items come in list order after a clear; an index inside the list replaces that item.
 */
public abstract class ListPanel
{
	/** true while the panel is not shown: the view is not refreshed */
	protected boolean suspended;
	/** true once the panel takes no more items */
	protected boolean stopped;
	/** the items taken */
	protected List items = new ArrayList();

	/** A list item came. */
	public void onData(Object data, int index)
	{
		// After stop, items are ignored, but onClear and onChildRemoved still change the list.
		if (!stopped)
		{
			addFiltered(data, index);
		}
	}

	/** Takes an item the panel accepts: replaces the item at the index, else appends it. */
	public void addFiltered(Object item, int index)
	{
		// An index outside the list appends. For example, index 7 on a 3-item list gives the new
		// item index 3, which appendItem is told.
		if (0 <= index && index < items.size())
		{
			items.set(index, item);
			insertItem(item, index);
		}
		else
		{
			items.add(item);
			appendItem(item, items.size() - 1);
		}
	}

	/** The item at the index left the list. */
	public synchronized void onChildRemoved(int index)
	{
		// An index outside the list is ignored.
		if (0 <= index && index < items.size())
		{
			items.remove(index);
			removeItem(index);
		}
	}

	/** The list is read again from its start. */
	public void onClear()
	{
		items.clear();
		clearQueue();
	}

	/** All the items of a reading came. */
	public void onComplete()
	{
		if (!stopped)
		{
			refreshView();
		}
	}

	/** Stops taking items. */
	public void stop()
	{
		stopped = true;
	}

	/** Empties the view. */
	protected void clearQueue()
	{
	}

	/** Adds an item at the end. */
	protected void appendItem(Object item, int index)
	{
	}

	/** Replaces the item at the index. */
	protected void insertItem(Object item, int index)
	{
	}

	/** Removes the item at the index. */
	protected void removeItem(int index)
	{
	}

	/** Shows the items taken. */
	protected void refreshView()
	{
	}
}
