/*
 * Pairs an item id with its DataSettings version and streams them as two longs. It orders first by
 * id and then by version, so versions of one item sort together, older first.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.storage.stream.DataReader;
import qnext.external.services.lib.storage.stream.Streamable;

/**
 * An item id with its version; ordered by id, then version.
 */
public class DuidVersion implements Streamable, Comparable, Cloneable
{
    private Duid duid;

    private DataSettings version;

    public DuidVersion()
    {
        // The id stays null and the version is the default until readFrom fills them; writeTo,
        // compareTo and hashCode need the id set.
        this(null);
    }

    public DuidVersion(Duid duid)
    {
        this(duid, DataSettings.defaultVersion());
    }

    public DuidVersion(Duid duid, DataSettings version)
    {
        this.duid = duid;
        this.version = version;
    }

    public static DuidVersion read(DataReader in) throws IOException
    {
        DuidVersion result = new DuidVersion();
        result.readFrom(in);
        return result;
    }

    public Duid getDuid()
    {
        return duid;
    }

    public DataSettings getVersion()
    {
        return version;
    }

    public void setVersion(DataSettings version)
    {
        this.version = version;
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        // The id's long goes first, then the version's, the order readFrom takes them back in.
        out.writeLong(duid.longValue());
        version.writeTo(out);
    }

    public void readFrom(DataReader in) throws IOException
    {
        duid = new Duid(in.readLong());
        version = DataSettings.read(in);
    }

    public int compareTo(Object other)
    {
        DuidVersion item = (DuidVersion)other;
        int result = duid.compareTo(item.duid);
        // Example: ids 3 and 3 tie, so versions 10 and 20 decide and the result is negative.
        return 0 != result ? result : version.compareTo(item.version);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies shallowly, so the clone shares the id and version objects with this
        // one.
        return super.clone();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof DuidVersion && 0 == compareTo(other);
    }

    @Override
    public int hashCode()
    {
        // Hashing the id alone stays consistent with equals, since equal pairs share their id; all
        // versions of one item hash alike.
        return duid.hashCode();
    }

    @Override
    public String toString()
    {
        return "DUID=" + duid + " version=" + version;
    }
}
