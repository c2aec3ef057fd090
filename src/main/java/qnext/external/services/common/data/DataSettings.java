/*
 * Wraps a millisecond time as a data version that orders, compares equal, hashes and streams by
 * that one long; the shared default is time zero.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.storage.stream.DataReader;

/**
 * The version of a data item: the time it was made, in milliseconds; later is newer.
 */
public final class DataSettings implements Comparable
{
    private static final DataSettings DEFAULT = new DataSettings(0);

    private final long time;

    public DataSettings(long time)
    {
        this.time = time;
    }

    public static DataSettings defaultVersion()
    {
        return DEFAULT;
    }

    public static DataSettings currentVersion()
    {
        return new DataSettings(System.currentTimeMillis());
    }

    public int compareTo(Object other)
    {
        // Long.compare avoids the overflow that subtracting two times could give; e.g. 5 against 9
        // gives a negative result, so 5 counts as older.
        return Long.compare(time, ((DataSettings)other).time);
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        // Written as one long; read must take it back from the same place in the stream.
        out.writeLong(time);
    }

    public static DataSettings read(DataReader in) throws IOException
    {
        return new DataSettings(in.readLong());
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof DataSettings && ((DataSettings)other).time == time;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(time);
    }

    @Override
    public String toString()
    {
        return Long.toString(time);
    }
}
