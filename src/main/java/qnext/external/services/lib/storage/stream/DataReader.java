package qnext.external.services.lib.storage.stream;

import java.io.DataInputStream;

/**
 * Reads binary forms from a source of bytes.
 */
public class DataReader extends DataInputStream
{
    public DataReader(ByteArraySource source)
    {
        super(source);
    }
}
