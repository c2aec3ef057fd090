package qnext.external.services.common.data.test.hooks;

import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.data.store.NodeStore;

/**
 * A hook a test installs under a number to watch the NodeStore of the clients started afterwards.
 */
public abstract class TestHook
{
	private static final Map hooks = new HashMap();

	public static synchronized void install(int number, TestHook hook)
	{
		hooks.put(Integer.valueOf(number), hook);
	}

	/** The hook installed under the number, or null. */
	public static synchronized TestHook get(int number)
	{
		return (TestHook) hooks.get(Integer.valueOf(number));
	}

	public abstract void attach(NodeStore store, Object client);

	public abstract void detach(NodeStore store);
}
