package qnext.external.services.jukebox.data.types.util;

/**
 * Shows a track's duration as minutes and seconds.
 */
public final class DurationFormatter
{
    private DurationFormatter()
    {
    }

    /**
     * The duration, given in microseconds, as "m:ss"; "" when there is none.
     */
    public static String formatDuration(Long micros)
    {
        if (null == micros || micros.longValue() < 0)
        {
            return "";
        }
        long seconds = micros.longValue() / 1000000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
