package qnext.external.services.lib.async.event.result;

/**
 * The result of an asynchronous fetch.
 */
public class ResultEvent
{
    private final Object value;

    public ResultEvent(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
