/*
 * An input stream over the given byte array, which DataReader takes as its source.
 */
package qnext.external.services.lib.storage.stream;

import java.io.ByteArrayInputStream;

/**
 * Bytes to read from.
 */
public class ByteArraySource extends ByteArrayInputStream
{
    public ByteArraySource(byte[] bytes)
    {
        super(bytes);
    }
}
