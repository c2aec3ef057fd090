package qnext.external.services.common.data.representation;

import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.node.VersionedItem;

/**
 * One entry of a child list: a node with its properties, its index among the children of the
 * parent (-1 for the parent itself) and the number of those children.
 */
public class ChildEntry
{
	private final MediaProperties properties;
	private final VersionedItem item;
	private final int index;
	private final int count;

	public ChildEntry(MediaProperties properties, VersionedItem item, int index, int count)
	{
		this.properties = properties;
		this.item = item;
		this.index = index;
		this.count = count;
	}

	public MediaProperties getProperties()
	{
		return properties;
	}

	public VersionedItem getItem()
	{
		return item;
	}

	public int getIndex()
	{
		return index;
	}

	public int getCount()
	{
		return count;
	}
}
