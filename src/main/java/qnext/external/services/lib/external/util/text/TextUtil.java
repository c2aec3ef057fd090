package qnext.external.services.lib.external.util.text;

import java.awt.FontMetrics;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Static text helpers.
 */
public final class TextUtil
{
    private TextUtil()
    {
    }

    /**
     * A regular expression that matches the text literally.
     */
    public static String escapePattern(String text)
    {
        return Pattern.quote(text);
    }

    /**
     * Collapses every run of the character into one.
     */
    public static String replaceChars(String text, char ch)
    {
        String twice = new String(new char[] {ch, ch});
        String once = String.valueOf(ch);
        String result = text;
        while (result.contains(twice))
        {
            result = result.replace(twice, once);
        }
        return result;
    }

    /**
     * Index of the first place where any of the strings occurs in the text, or -1.
     */
    public static int indexOfAny(String text, String[] strings, boolean ignoreCase)
    {
        String source = ignoreCase ? text.toLowerCase() : text;
        int result = -1;
        for (String s : strings)
        {
            int index = source.indexOf(ignoreCase ? s.toLowerCase() : s);
            if (-1 != index && (-1 == result || index < result))
            {
                result = index;
            }
        }
        return result;
    }

    /**
     * The text in Unicode composed form, without control characters and with each run of white
     * space made one space.
     */
    public static String normalize(String text)
    {
        String result = Normalizer.normalize(text, Normalizer.Form.NFC);
        return result.replaceAll("\\s+", " ").replaceAll("\\p{Cntrl}", "");
    }

    /**
     * The text, cut and ended with "..." when it is wider than the width.
     */
    public static String truncateToWidth(String text, FontMetrics metrics, int width)
    {
        if (metrics.stringWidth(text) <= width)
        {
            return text;
        }
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && metrics.stringWidth(text.substring(0, end) + ellipsis) > width)
        {
            end--;
        }
        return text.substring(0, end) + ellipsis;
    }

    /**
     * The text made safe inside a single- or double-quoted JavaScript string; null gives "".
     */
    public static String escapeJs(String text)
    {
        if (null == text)
        {
            return "";
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/")
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * The URL-decoded (UTF-8) text; null when the text is null or not well encoded.
     */
    public static String decode(String text)
    {
        try
        {
            return null == text ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }
}
