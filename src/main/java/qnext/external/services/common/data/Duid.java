/*
 * Wraps a long as the id of a tree item, usable as a cache key, and compares, hashes and prints by
 * that number alone.
 */
package qnext.external.services.common.data;

import qnext.external.services.common.cache.CacheKey;

/**
 * Id of an item of the data tree: a number.
 */
public class Duid implements Comparable, CacheKey
{
    private final long value;

    public Duid(long value)
    {
        this.value = value;
    }

    public static Duid fromString(String text)
    {
        // Surrounding blanks are dropped, so " 42 " gives 42; other text that is no number throws
        // NumberFormatException.
        return new Duid(Long.parseLong(text.trim()));
    }

    public long longValue()
    {
        return value;
    }

    public int compareTo(Object other)
    {
        return Long.compare(value, ((Duid)other).value);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Duid && ((Duid)other).value == value;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(value);
    }

    @Override
    public String toString()
    {
        return Long.toString(value);
    }
}
