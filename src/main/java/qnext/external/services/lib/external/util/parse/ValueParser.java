/*
 * The int and attribute readers all go through parseLong, which trims the text and falls back to
 * the default when it is null or malformed.
 */
package qnext.external.services.lib.external.util.parse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads values from strings and XML attributes, with a default for a missing or malformed value.
 */
public final class ValueParser
{
    private ValueParser()
    {
    }

    public static long parseLong(String value, long defaultValue)
    {
        try
        {
            return null == value ? defaultValue : Long.parseLong(value.trim());
        }
        catch(NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int defaultValue)
    {
        // Long.MIN_VALUE marks failure because it lies below the int range, so bad text or text
        // such as "3000000000" gives the default.
        long result = parseLong(value, Long.MIN_VALUE);
        return result < Integer.MIN_VALUE || result > Integer.MAX_VALUE ? defaultValue : (int)result;
    }

    public static String readString(NamedNodeMap map, String name, String defaultValue)
    {
        Node node = map.getNamedItem(name);
        // A missing attribute gives the default; a present one returns its text untrimmed.
        return null == node ? defaultValue : node.getNodeValue();
    }

    public static long readLong(NamedNodeMap map, String name, long defaultValue)
    {
        // A missing attribute gives readString null, which parseLong turns into the default.
        return parseLong(readString(map, name, null), defaultValue);
    }

    public static int readInt(NamedNodeMap map, String name, int defaultValue)
    {
        return parseInt(readString(map, name, null), defaultValue);
    }
}
