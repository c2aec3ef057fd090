package qnext.external.services.lib.external.util.text;

/**
 * Fills the %n% marks of a skin text with the n-th argument.
 */
public final class MessageFormatter
{
    private MessageFormatter()
    {
    }

    public static String format(String pattern, Object[] args)
    {
        String result = pattern;
        for (int i = 0; null != args && i < args.length; i++)
        {
            result = result.replace("%" + i + "%", String.valueOf(args[i]));
        }
        return result;
    }
}
