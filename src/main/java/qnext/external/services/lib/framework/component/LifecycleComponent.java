package qnext.external.services.lib.framework.component;

/**
 * A component with a lifecycle, run by an owner that gives it its services.
 */
public interface LifecycleComponent
{
	/**
	 * Gives the component the services of its owner.
	 * 
	 * @return the handler the owner runs the component's lifecycle by.
	 */
	LifecycleHandler bind(ServiceRegistry registry);

	/**
	 * The services given by <code>bind</code>, null before.
	 */
	ServiceRegistry getRegistry();
}
