package qnext.external.services.common.data.store;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.lib.storage.stream.ByteArraySource;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * The messages between a client's node store and the server, carried as node values (byte arrays):
 * a kind byte, then fields as DataOutputStream writes them.
 * <pre>
 * client to server
 *   REQUEST  long duid                     asks for the node of the id
 *   COMMAND  int id, item, value           a command about an item
 * server to client
 *   NODE     TreeNode2.serialize() bytes   CRC32 prefix, then the node's writeTo fields
 *   ERROR    long duid, int error code     the server cannot make the node of the id
 *   RESULT   int id, item, value           a result of the command of that id
 * item  = boolean present [, VersionedItem.writeTo]
 * value = int type, then what the codec registered for that type writes
 * </pre>
 */
public final class Wire
{
    public static final byte REQUEST = 1;
    public static final byte COMMAND = 2;
    public static final byte NODE = 3;
    public static final byte ERROR = 4;
    public static final byte RESULT = 5;

    /**
     * Writes and reads the commands or results of one class.
     */
    public interface Codec
    {
        void write(Object value, DataOutputStream out) throws IOException;

        /**
         * @param replies where the results of a command read on the server go; null on the client
         */
        Object read(DataReader in, DataResult.Listener replies) throws IOException;

        /** The listener the results of a command go to on the client; null if it has none. */
        default DataResult.Listener getListener(Object value)
        {
            return null;
        }
    }

    private static final Map typeOfClass = new HashMap();
    private static final Map codecOfType = new HashMap();

    private Wire()
    {
    }

    /**
     * Registers the codec of a class under a type number; registering a class again does nothing.
     */
    public static synchronized void register(int type, Class valueClass, Codec codec)
    {
        Integer key = Integer.valueOf(type);
        if (false == typeOfClass.containsKey(valueClass))
        {
            if (codecOfType.containsKey(key))
            {
                throw new IllegalArgumentException("Message value type " + type + " is taken");
            }
            typeOfClass.put(valueClass, key);
            codecOfType.put(key, codec);
        }
    }

    private static synchronized Integer typeOf(Object value)
    {
        return null == value ? null : (Integer) typeOfClass.get(value.getClass());
    }

    private static synchronized Codec codecOf(Integer type)
    {
        return (Codec) codecOfType.get(type);
    }

    /** The codec of the value's class, null if it has none. */
    public static Codec getCodec(Object value)
    {
        Integer type = typeOf(value);
        return null == type ? null : codecOf(type);
    }

    public static byte[] request(final Duid duid)
    {
        return build(REQUEST, out -> out.writeLong(duid.longValue()));
    }

    public static byte[] error(final Duid duid, final int code)
    {
        return build(ERROR, out -> {
            out.writeLong(duid.longValue());
            out.writeInt(code);
        });
    }

    public static byte[] node(final byte[] serialized)
    {
        return build(NODE, out -> out.write(serialized));
    }

    /**
     * A COMMAND or RESULT message; null if the value's class has no codec.
     */
    public static byte[] value(byte kind, final int id, final VersionedItem item, final Object value)
    {
        final Integer type = typeOf(value);
        return null == type ? null : build(kind, out -> {
            out.writeInt(id);
            out.writeBoolean(null != item);
            if (null != item)
            {
                new VersionedItem(item).writeTo(out);
            }
            out.writeInt(type.intValue());
            codecOf(type).write(value, out);
        });
    }

    private interface Fields
    {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] build(byte kind, Fields fields)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeByte(kind);
            fields.write(out);
            out.flush();
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
        return bytes.toByteArray();
    }

    /** A reader of the message after its kind byte. */
    public static DataReader open(byte[] message)
    {
        ByteArraySource source = new ByteArraySource(message);
        source.skip(1);
        return new DataReader(source);
    }

    /** The item of a COMMAND or RESULT message, null if absent. */
    public static VersionedItem readItem(DataReader in) throws IOException
    {
        return in.readBoolean() ? VersionedItem.readItem(in) : null;
    }

    /** The value of a COMMAND or RESULT message. */
    public static Object readValue(DataReader in, DataResult.Listener replies) throws IOException
    {
        int type = in.readInt();
        Codec codec = codecOf(Integer.valueOf(type));
        if (null == codec)
        {
            throw new IOException("Unknown message value type " + type);
        }
        return codec.read(in, replies);
    }

    /** A count of items of at least size bytes each, refused when the rest of the message can't hold them. */
    public static int readCount(DataReader in, int size) throws IOException
    {
        int count = in.readInt();
        if ((long) count * size > in.available())
        {
            throw new EOFException(count + " items in a shorter message");
        }
        return count;
    }
}
