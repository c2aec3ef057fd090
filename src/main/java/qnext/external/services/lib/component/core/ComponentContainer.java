package qnext.external.services.lib.component.core;

import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * A container of components, found by type through its registry, then through its parent's.
 */
public interface ComponentContainer
{
	ComponentRegistry getRegistry();

	/** Joins the container to the registry of its owner. */
	void setParent(ServiceRegistry parent);
}
