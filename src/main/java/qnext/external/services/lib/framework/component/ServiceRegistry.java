package qnext.external.services.lib.framework.component;

/**
 * The services a component finds through its owner, by type.
 */
public interface ServiceRegistry
{
	/**
	 * Returns the service registered for the type, null if there is none.
	 */
	Object lookup(Class type);
}
