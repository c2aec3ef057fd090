package qnext.external.services.lib.external.util.convert;

/**
 * Static number conversions.
 */
public final class NumberConverter
{
    private NumberConverter()
    {
    }

    /**
     * The decimal integer in the text (surrounding white space ignored), or the default when the
     * text is null or not an int.
     */
    public static int toInt(String text, int defValue)
    {
        if (null == text)
        {
            return defValue;
        }
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException ex)
        {
            return defValue;
        }
    }
}
