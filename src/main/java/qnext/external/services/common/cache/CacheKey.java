package qnext.external.services.common.cache;

/**
 * The key of a cache entry.
 */
public interface CacheKey
{
}
