package qnext.external.services.common.data.resource;

import com.qnext.service.resource.IResource;
import com.qnext.service.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Mime resource properties.
 *
 *
 */
public final class MimeResource implements IResource
{
    /** */
    private final Map mimeProperties;
    /**
     * The constructors that take no size pass -1.
     */
    private final long size;// => Entry Size else -1

    /**
     * Create Resource without mimetypes.
     */
    private MimeResource(int length, long size)
    {
        // The map starts with a capacity equal to the expected number of mime types.
        this.mimeProperties = new HashMap(length);
        this.size = size;
    }

    /**
     * Create Resource with some mimetypes.
     *
     * @param mimeTypes
     * @param size
     */
    public MimeResource(String[] mimeTypes, Map[] properties, long size)
    {
        this(mimeTypes.length, size);

        // Each mime type takes the properties at the same index. If properties is shorter than
        // mimeTypes, an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < mimeTypes.length; i++)
        {
            putProperties(mimeTypes[i], properties[i]);
        }
    }

    /**
     * Create Resource with some mimetypes.
     *
     * @param mimeTypes
     */
    public MimeResource(String[] mimeTypes, Map[] properties)
    {
        this(mimeTypes, properties, -1);
    }

    /**
     * Empty MimeResource.
     */
    public MimeResource()
    {
        this(0, -1);
    }

    /**
     * Create MimeResource with one mimetype.
     *
     * @param mimeType
     */
    public MimeResource(String mimeType, Map properties, long size)
    {
        this(1, size);
        putProperties(mimeType, properties);
    }

    /**
     * Create MimeResource with one mimetype and unknown Size.
     *
     * @param mimeType
     */
    public MimeResource(String mimeType, Map properties) throws NullPointerException, IllegalArgumentException
    {
        this(mimeType, properties, -1);
    }

    /**
     * Put properties associated with mimetypes.
     *
     * @param mimeType
     * @param properties
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    private void putProperties(String mimeType, Map properties) throws NullPointerException, IllegalArgumentException
    {
        // A null or empty mime type is rejected before anything is stored, so the map never holds
        // such a key.
        if (null == mimeType || mimeType.length() <= 0)
        {
            throw new IllegalArgumentException("Invalid mimeType: " + mimeType);
        }
        if (null == properties)
        {
            throw new NullPointerException("properties");
        }
        // For a duplicate mime type only the later properties are kept, and the earlier ones are
        // dropped with a warning.
        if (null != mimeProperties.put(mimeType, properties))
        {
            DebugLog.log("Overwrite MimeType " + mimeType, DebugLog.Level.WARN, true);
        }
    }

    /**
     * Resource Mimetypes.
     *
     * @return String[] mimetypes
     * @throws ResourceException
     */
    public final String[] getMimeTypes() throws ResourceException
    {
        // The order follows the HashMap, so it need not match the order given to the constructor.
        return (String[]) mimeProperties.keySet().toArray(new String[mimeProperties.size()]);
    }

    /**
     * Properties associate with mimetype.
     *
     * @param mimeType
     * @return Map with key-values properties
     * @throws ResourceException
     */
    public final Map getProperties(String mimeType) throws ResourceException
    {
        // This is null for a mime type that was never added.
        Map result = (Map) mimeProperties.get(mimeType);
        if (ResourceService.TRACE)
        {
            ResourceService.log(DebugLog.mapToString("getProperties of " + this + ": ", result, 0));
        }
        return result;
    }

    /**
     * Binary size.
     */
    public final long getSize()
    {
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "size=" + size + DebugLog.collectionToString(", MimeTypes:", mimeProperties.keySet(), 0);
    }
}
