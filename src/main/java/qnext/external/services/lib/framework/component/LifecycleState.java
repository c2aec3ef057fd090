package qnext.external.services.lib.framework.component;

/**
 * The state a lifecycle handler reports after each step.
 */
public enum LifecycleState
{
	INITIALIZED, ACTIVE, RELEASED, FAILED
}
