package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.lib.storage.error.CacheException;

/**
 * A cache store that also stores an object under another key.
 */
public interface ExtendedCache extends CacheStore
{
    void storeWithKey(CacheKey key, Cacheable item) throws IOException, CacheException;

    boolean loadWithKey(CacheKey key, Cacheable item) throws IOException, CacheException;
}
