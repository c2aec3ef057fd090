package qnext.external.services.lib.external.util.path;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-way registry of real paths and the alias paths they are known by. A path under a registered
 * one resolves through it: its remaining parts are carried over to the counterpart.
 */
public class PathTree
{
    private final Map realToAlias = new HashMap();

    private final Map aliasToReal = new HashMap();

    private Map map(boolean alias)
    {
        return alias ? aliasToReal : realToAlias;
    }

    /**
     * Registers a real path under an alias; false when either is registered already.
     */
    public synchronized boolean register(TypedTreePath real, TypedTreePath alias)
    {
        if (realToAlias.containsKey(real) || aliasToReal.containsKey(alias))
        {
            return false;
        }
        realToAlias.put(real, alias);
        aliasToReal.put(alias, real);
        return true;
    }

    /**
     * Removes the pair of a registered path, given as alias or as real path.
     */
    public synchronized boolean unregister(TypedTreePath path, boolean alias)
    {
        Object other = map(alias).remove(path);
        if (null == other)
        {
            return false;
        }
        map(false == alias).remove(other);
        return true;
    }

    public boolean remove(TypedTreePath path, boolean alias)
    {
        return unregister(path, alias);
    }

    /**
     * The counterpart of a registered path, given as alias or as real path, or null.
     */
    public synchronized Object find(TypedTreePath path, boolean alias)
    {
        return map(alias).get(path);
    }

    /**
     * Translates a path at or under a registered one: real to alias when toAlias, else alias to real.
     * Null when no registered path contains it.
     */
    public synchronized TypedTreePath resolve(TypedTreePath path, boolean toAlias)
    {
        Map from = map(false == toAlias);
        for (TypedTreePath ancestor = path; null != ancestor; ancestor = (TypedTreePath)ancestor.getParentPath())
        {
            TypedTreePath other = (TypedTreePath)from.get(ancestor);
            if (null != other)
            {
                return path.relativeTo(ancestor, other);
            }
        }
        return null;
    }

    @Override
    public synchronized String toString()
    {
        StringBuilder out = new StringBuilder();
        for (Object entry : realToAlias.entrySet())
        {
            out.append(entry).append('\n');
        }
        return out.toString();
    }
}
