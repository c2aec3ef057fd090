package qnext.external.services.lib.storage.error;

/**
 * A cache that cannot store or load an entry.
 */
public class CacheException extends Exception
{
    public CacheException(String message)
    {
        super(message);
    }
}
