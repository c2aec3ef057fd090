package qnext.external.services.common.cache;

/**
 * What a cache stores: a key and a binary form.
 */
public interface Cacheable
{
    CacheKey getCacheKey();

    byte[] serialize();

    boolean deserialize(byte[] data);

    boolean isCacheable();
}
