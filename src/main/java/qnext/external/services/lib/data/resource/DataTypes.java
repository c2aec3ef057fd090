/*
 * Holds the value classes that PropertyResource accepts; init must run before isKnown answers true
 * for any value.
 */
package qnext.external.services.lib.data.resource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * The types a resource property may hold.
 */
public final class DataTypes
{
    private static final Set types = Collections.synchronizedSet(new HashSet());

    private DataTypes()
    {
    }

    public static void init()
    {
        types.add(String.class);
        types.add(Long.class);
        types.add(KBitmaskInt.class);
    }

    public static boolean isKnown(Object value)
    {
        // Matches the exact class only, so subclasses are rejected; a null value throws
        // NullPointerException.
        return types.contains(value.getClass());
    }
}
