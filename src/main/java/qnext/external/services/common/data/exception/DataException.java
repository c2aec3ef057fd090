package qnext.external.services.common.data.exception;

/**
 * A failure of the data layer.
 */
public class DataException extends Exception
{
    public DataException(String message)
    {
        super(message);
    }
}
