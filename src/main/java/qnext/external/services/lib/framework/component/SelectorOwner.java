package qnext.external.services.lib.framework.component;

/**
 * The owner of input selectors: a registered selector hands its events to the owner, which runs
 * them one at a time.
 */
public interface SelectorOwner
{
	/**
	 * Lets the selector hand on its events, the kept ones first.
	 */
	void register(InputSelector selector);

	/**
	 * Makes the selector keep its events again.
	 */
	void unregister(InputSelector selector);

	/**
	 * Runs the task after the tasks posted before it, never two at once.
	 */
	void post(Runnable task);
}
