package qnext.external.services.common.cache;

import java.io.File;

import qnext.services.api.CommonAPI;

/**
 * Opens the client caches: folders under cache/ in the account folder, one for each cache id.
 */
public final class CacheManager
{
    private CacheManager()
    {
    }

    /**
     * The cache of the id, in the account folder of the api; null if its folder cannot be made.
     */
    public static Cache open(CommonAPI api, String id)
    {
        File folder = new File(new File(api.getAccountPath(), "cache"), id);
        folder.mkdirs();
        return folder.isDirectory() ? new Cache(folder) : null;
    }

    /**
     * Closes the cache; its files stay for the next start.
     */
    public static void release(Cache cache)
    {
        cache.close();
    }
}
