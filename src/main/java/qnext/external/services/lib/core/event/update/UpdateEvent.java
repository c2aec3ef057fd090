package qnext.external.services.lib.core.event.update;

/**
 * A requested node that has arrived.
 */
public class UpdateEvent
{
    private final Object data;

    public UpdateEvent(Object data)
    {
        this.data = data;
    }

    public Object getData()
    {
        return data;
    }
}
