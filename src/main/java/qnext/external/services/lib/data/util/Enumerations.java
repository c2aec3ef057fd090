/*
 * Adapts lists and arrays to the Enumeration interface through Collections.enumeration.
 */
package qnext.external.services.lib.data.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class Enumerations
{
    private Enumerations()
    {
    }

    public static Enumeration fromList(List list)
    {
        return Collections.enumeration(list);
    }

    public static Enumeration fromArray(Object[] array)
    {
        // Arrays.asList wraps the array without copying it, so elements are read from the array as
        // they are enumerated.
        return Collections.enumeration(Arrays.asList(array));
    }
}
