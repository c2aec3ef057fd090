package qnext.external.services.lib.external.util.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Releases objects and the containers that hold them.
 */
public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    /**
     * Disposes a Disposable; disposes the elements of an array, a collection or the values of a map,
     * then empties the collection or map. Null is skipped.
     */
    public static void dispose(Object obj)
    {
        if (obj instanceof Disposable)
        {
            ((Disposable)obj).dispose();
        }
        else if (obj instanceof Object[])
        {
            for (Object element : (Object[])obj)
            {
                dispose(element);
            }
        }
        else if (obj instanceof Collection)
        {
            Collection collection = (Collection)obj;
            for (Object element : new ArrayList(collection))
            {
                dispose(element);
            }
            collection.clear();
        }
        else if (obj instanceof Map)
        {
            Map map = (Map)obj;
            dispose(map.values());
            map.clear();
        }
    }

    public static void disposeAll(Object obj)
    {
        dispose(obj);
    }

    /**
     * The heap in use, free, allocated and at most, in KB.
     */
    public static String getMemoryStatus()
    {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.freeMemory() / 1024;
        long total = runtime.totalMemory() / 1024;
        return "Memory used: " + (total - free) + " KB; free: " + free + " KB; total: " + total
                + " KB; max: " + runtime.maxMemory() / 1024 + " KB";
    }
}
