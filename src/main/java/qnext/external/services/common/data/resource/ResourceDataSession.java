package qnext.external.services.common.data.resource;

import com.qnext.service.resource.DataResponse;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.ResourceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Exchange of bytes information to libs.
 *
 *
 */
public class ResourceDataSession implements IDataSession
{
    /**
     * Binary data.
     */
    private byte[] bytes;
    /**
     * Binary stream.
     */
    private InputStream stream;
    /** */
    protected DataResponse response;
    /** */
    private long offset;
    /**
     * A length of -1 means no limit, so reading goes on until the stream reports nothing
     * available.
     */
    private long length;
    /**
     * Accumulate size of bytes that were read.
     */
    private long bytesRead;
    /** */
    private File file;

    /**
     * Constructor Create ResourceDataSession with only the response.
     */
    protected ResourceDataSession(DataResponse response)
    {
        this.response = response;
    }

    /**
     * Constructor Create ResourceDataSession with binary data in the arguments.
     *
     * @param bytes
     */
    public ResourceDataSession(DataResponse response, byte[] bytes, long offset, long length)
    {
        // The offset and length are not applied here. getNextChunk applies them when it reads.
        this(response);
        this.bytes = bytes;
        stream = new ByteArrayInputStream(bytes);
        this.length = length;
        this.offset = offset;
    }

    /**
     * Constructor Create ResourceDataSession with binary data in the arguments.
     *
     * @param bytes
     */
    public ResourceDataSession(DataResponse response, byte[] bytes)
    {
        this(response, bytes, 0, -1);
    }

    /**
     * Direct stream from file.
     *
     * @param file
     * @throws ResourceException
     */
    public ResourceDataSession(DataResponse response, File file, long offset, long length) throws ResourceException
    {
        this(response);
        this.file = file;
        try
        {
            FileInputStream ins = new FileInputStream(file);
            stream = new BufferedInputStream(ins);
        }
        catch (FileNotFoundException e)
        {
            throw new PropertyException("Cannot load file: " + file, e);
        }
        this.length = length;
        this.offset = offset;
    }

    /**
     * Direct stream from file.
     *
     * @param file
     * @throws ResourceException
     */
    public ResourceDataSession(DataResponse response, File file) throws ResourceException
    {
        this(response, file, 0, -1);
    }

    /**
     * Get the response according to one of the created initial requests.
     */
    public DataResponse getDataResponse()
    {
        if (ResourceService.TRACE)
        {
            ResourceService.log(DebugLog.mapToString("getDataResponse of " + this + ": mime=" + response.getMimeType() + ", Properties:", response
                    .getProperties(), 0));
        }
        return response;
    }

    /**
     * Get the next binary data chunk as byte array.
     *
     * @return the chunk, or null at the end of data
     * @throws ResourceException
     */
    public byte[] getNextChunk(int chunkSize) throws ResourceException
    {
        // The offset is skipped only while nothing has been counted yet, so only the first chunk
        // starts from the skip.
        if (0 == bytesRead)
        {
            // First read - jump to need offset!
            try
            {
                stream.skip(offset);
            }
            catch (IOException e)
            {
                throw new PropertyException("Cannot read data: " + this, e);
            }
        }
        byte[] result = null;
        try
        {
            // The chunk first shrinks to what the stream reports as available, then to what is
            // left of the length. With length 100, 90 bytes read and chunkSize 32, the chunk
            // becomes 10.
            if (stream.available() < chunkSize)
            {
                chunkSize = stream.available();
            }
            // If request specified a LENGTH only the bytes before LENGTH bytes shall be send
            if (-1 != length && (length - bytesRead) < chunkSize)
            {
                chunkSize = (int) (length - bytesRead);
            }
            result = new byte[chunkSize];
            int readBytes = stream.read(result);
            // A result of -1 means end of stream and adds nothing to the count.
            if (-1 != readBytes)
            {
                bytesRead += readBytes;
            }
            if (-1 != readBytes && readBytes != chunkSize)
            {
                DebugLog.logMessage("ResourceDataSession read less than chunk size " + readBytes + " != " + chunkSize);
            }
            if (ResourceService.TRACE)
            {
                ResourceService.log("getNextChunk " + chunkSize + " of " + this);
            }
        }
        catch (IOException e)
        {
            throw new PropertyException("Cannot read data: " + this, e);
        }
        // A zero-sized chunk marks the end of the data and is returned as null, not as an empty
        // array.
        if (0 == chunkSize)
        {
            // ends of file
            return null;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IDataSession getDataSessionSegment(long offset, long length)
    {
        // A segment reopens the same file or byte array from its start, with its own offset and
        // read count, separate from this session.
        ResourceDataSession segment = null;
        if (null != file)
        {
            try
            {
                segment = new ResourceDataSession(response, file, offset, length);
            }
            catch (ResourceException e)
            {
                // If the file cannot be reopened, the failure is logged and the segment is null.
                DebugLog.logException(e);
            }
        }
        else
        {
            segment = new ResourceDataSession(response, bytes, offset, length);
        }
        return segment;
    }

    /**
     * Close stream and reset internal state.
     */
    public void closeDataRequest()
    {
        try
        {
            if (null != stream)
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            DebugLog.logException(e);
        }
        // After this the session no longer holds its data or its file.
        bytes = null;
        stream = null;
        file = null;
        if (ResourceService.TRACE)
        {
            ResourceService.log("closeDataRequest " + this);
        }
    }

    /**
     * Total binary size.
     */
    public long getSize()
    {
        // This is the size of the whole source, whatever the offset and length are.
        return null != bytes ? bytes.length : file.length();
    }

    /**
     * String.
     */
    @Override
    public String toString()
    {
        if (null != bytes)
        {
            return "DataSession Binary size=" + bytes.length;
        }
        if (null != file)
        {
            return "DataSession File='" + file + '\'';
        }
        return "DataSession Stream";
    }
}
