package qnext.external.services.lib.framework.component.event;

/**
 * An event carrying one value between the parts of a component.
 */
public class Event
{
	private final Object value;

	public Event(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
