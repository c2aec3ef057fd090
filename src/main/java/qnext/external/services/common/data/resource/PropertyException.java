/*
 * A ResourceException whose message is kept in its own field and returned by getMessage. The
 * two-argument constructor sets both message and cause, and the other two pass null for whichever
 * one they lack.
 */
package qnext.external.services.common.data.resource;

import com.qnext.service.resource.ResourceException;

/**
 * Resource exception carrying its own message.
 *
 *
 */
public class PropertyException extends ResourceException
{
    /** */
    private final String message;

    /**
     * @param message
     */
    public PropertyException(String message, Throwable key)
    {
        this.message = message;
        initCause(key);
    }

    /**
     * @param message
     */
    public PropertyException(String message)
    {
        this(message, null);
    }

    /**
     * @param cause
     */
    public PropertyException(Throwable cause)
    {
        this(null, cause);
    }

    /**
     * Local message.
     */
    @Override
    public String getMessage()
    {
        return message;
    }
}
