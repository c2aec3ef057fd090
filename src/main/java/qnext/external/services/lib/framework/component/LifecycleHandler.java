package qnext.external.services.lib.framework.component;

/**
 * The steps by which an owner runs a component: init, then activate, then release.
 */
public interface LifecycleHandler
{
	/**
	 * Finds the services the component needs; FAILED when one is missing.
	 */
	LifecycleState onInit();

	/**
	 * Starts the component's work.
	 */
	LifecycleState onActivate();

	/**
	 * Ends the component's work.
	 */
	LifecycleState onRelease();
}
