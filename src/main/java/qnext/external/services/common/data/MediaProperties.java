package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import qnext.external.services.lib.storage.stream.DataReader;

/**
 * The properties of a node, text by name: Title, Artist, Album, Genre, Duration, Size [Bytes],
 * Encoding, Name, CategoryName, Type, Error.
 */
public class MediaProperties extends Properties
{
    public String getString(String key)
    {
        return getProperty(key);
    }

    /**
     * The property as a number, -1 when it is not set.
     */
    public int getInt(String key)
    {
        String value = getProperty(key);
        return null == value ? -1 : Integer.parseInt(value);
    }

    /**
     * The property as a number, null when it is not set.
     */
    public Long getLong(String key)
    {
        String value = getProperty(key);
        return null == value ? null : Long.valueOf(value);
    }

    public long getLong(String key, long defaultValue)
    {
        String value = getProperty(key);
        return null == value ? defaultValue : Long.parseLong(value);
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeInt(size());
        for (Iterator it = entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            out.writeUTF((String)entry.getKey());
            out.writeUTF((String)entry.getValue());
        }
    }

    public void readFrom(DataReader in) throws IOException
    {
        for (int count = in.readInt(); count > 0; count--)
        {
            setProperty(in.readUTF(), in.readUTF());
        }
    }
}
