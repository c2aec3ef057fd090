package qnext.external.services.common.data.error;

import qnext.external.services.common.data.exception.DataException;

/**
 * A node or relation the data tree does not hold.
 */
public class DataTreeException extends DataException
{
    public DataTreeException(String message)
    {
        super(message);
    }
}
