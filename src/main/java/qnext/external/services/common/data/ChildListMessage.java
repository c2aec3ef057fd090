package qnext.external.services.common.data;

import qnext.external.services.common.data.representation.ChildEntry;

/**
 * Entries of the child list of a parent node, sent to a ChildListOutput.
 */
public class ChildListMessage
{
	private final Duid parent;
	private final ChildEntry[] entries;

	public ChildListMessage(Duid parent, ChildEntry[] entries)
	{
		this.parent = parent;
		this.entries = entries;
	}

	public Duid getParent()
	{
		return parent;
	}

	public ChildEntry[] getEntries()
	{
		return entries;
	}
}
