/*
 * Registers each node type in a static map by its int id as it is built, so a stream carries only
 * the id and read maps it back to the registered instance. Comparison follows the id.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.lib.storage.stream.DataReader;

/**
 * The type of a node. There is one instance of each type: read gives that instance.
 */
public final class Tuid implements Comparable
{
    /**
     * Shared by the constructor and read, which touch it only while holding its lock.
     */
    private static final Map types = new HashMap();

    public static final Tuid NODE = new Tuid(0, "Node");

    private final int id;

    private final String name;

    /**
     * A new node type; its id must be unused.
     */
    public Tuid(int id, String name)
    {
        this.id = id;
        this.name = name;
        synchronized (types)
        {
            // put returns the type already registered under the id, so using an id a second time
            // throws.
            if (null != types.put(Integer.valueOf(id), this))
            {
                throw new IllegalArgumentException("Node type " + id + " is defined twice");
            }
        }
    }

    public static Tuid read(DataReader in) throws IOException
    {
        int id = in.readInt();
        synchronized (types)
        {
            Tuid tuid = (Tuid)types.get(Integer.valueOf(id));
            if (null == tuid)
            {
                // An id that no constructor registered names no type, so the stream is rejected.
                throw new IOException("Unknown node type " + id);
            }
            return tuid;
        }
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeInt(id);
    }

    public int compareTo(Object other)
    {
        return Integer.compare(id, ((Tuid)other).id);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
