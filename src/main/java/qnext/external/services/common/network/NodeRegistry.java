package qnext.external.services.common.network;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * The nodes of one peer, by slot. Values set on a slot are sent on its node.
 */
public class NodeRegistry implements Disposable
{
	public static final boolean DEFAULT_LEADER = false;

	private final List		entries = new ArrayList();

	/**
	 * A node already registered gets its existing entry back; leader is not read.
	 */
	public synchronized NodeEntry createEntry(boolean leader, BroadcastNode node)
	{
		NodeEntry entry = findEntry(node);

		if (null == entry)
		{
			// The new slot is the list's size, which stays fixed because removed entries are
			// nulled, not taken out.
			entry = new NodeEntry(node, entries.size());
			entries.add(entry);
		}

		return entry;
	}

	public synchronized NodeEntry findEntry(BroadcastNode node)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			NodeEntry entry = (NodeEntry) entries.get(i);
			if (null != entry && entry.getNode() == node) return entry;
		}

		return null;
	}

	public synchronized NodeEntry removeEntry(BroadcastNode node)
	{
		NodeEntry entry = findEntry(node);
		// Nulled rather than removed, so every later entry keeps its slot as its index.
		if (null != entry) entries.set(entries.indexOf(entry), null);
		return entry;
	}

	public synchronized int getEntryCount() { return countEntries(); }

	private int countEntries()
	{
		int count = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			if (null != entries.get(i)) count++;
		}
		return count;
	}

	/**
	 * Whether the connection state the client asks for can be served: the peer must have a node.
	 */
	public synchronized boolean updateState(ClientAPI api, Object state) { return 0 < countEntries(); }

	/**
	 * Sends the value on the node of the slot.
	 * @return false if there is no such node
	 */
	public boolean setValue(int slot, Object value)
	{
		NodeEntry entry;

		synchronized (this)
		{
			if (slot < 0 || slot >= entries.size()) return false;
			entry = (NodeEntry) entries.get(slot);
			if (null == entry) return false;
		}

		// Sent outside the lock, so a slow send does not hold up the registry's other callers.
		entry.getNode().setValue(value);
		return true;
	}

	public synchronized void dispose() { entries.clear(); }
}
