package qnext.external.services.common.cache;

/**
 * Stores cacheable objects by their keys.
 */
public interface CacheStore
{
    void store(Cacheable item);

    boolean load(Cacheable item);

    String dump(Cacheable item);
}
