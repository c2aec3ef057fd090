package qnext.external.services.common.data.representation;

import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.node.VersionedItem;

/**
 * One list item as the client receives it: the node's item with its properties.
 */
public class DataRequest2 extends ChildEntry
{
	public DataRequest2(MediaProperties properties, VersionedItem item, int index, int count)
	{
		super(null == properties ? new MediaProperties() : properties, item, index, count);
	}

	/** The same as {@link #getItem()}. */
	public VersionedItem getTrackData()
	{
		return getItem();
	}

	/** The same as {@link #getItem()}. */
	public VersionedItem getDescriptor()
	{
		return getItem();
	}
}
