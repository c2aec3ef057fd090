/*
 * Keeps a file system entry as a property resource holding four values: a path name, a size, a
 * modification time and a type mask, stored under the keys from the shared ResourceAttributes
 * instance. The values can come from a real File, from XML attributes, from a string map, or from
 * a data stream. Each load path goes through setRequired, setLongValue and the overridden
 * setProperty, so the same checks apply everywhere. writeProperties and readProperties must handle
 * the fields in the same order after the parent's data, optionally preceded by a version byte, and
 * isFile, getSize and getModified read the stored values back.
 */
package qnext.external.services.lib.data.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.data.resource.PropertyResource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.parse.ValueParser;
import qnext.external.services.lib.external.util.path.FilePath;

public class FileResource extends PropertyResource
{
    /**
     * Maximal length of pathname for the particular file resource.
     */
    public static int                  maxPathLength      = 256;

    protected static final boolean     strictMode         = false;

    /**
     * Shared boxed zero that setLongValue reuses, so every zero size or timestamp stores this same
     * Long object.
     */
    private static final Long          zeroLong           = new Long(0);

    // type fields
    private static final int           typeFolderBit      = 0;

    private static final int           typeFileBit        = 1;

    /**
     * In this class the type property is only ever set to one of these two shared instances,
     * chosen by typeMask.
     */
    private static final KBitmaskInt folderMask   = new KBitmaskInt();

    private static final KBitmaskInt fileMask     = new KBitmaskInt(1);

    // attribute keys of the resources
    private static final ResourceAttributes resourceKeys        =
                                                                    ResourceAttributes.getInstance();

    protected static final String      nameKeyValue       =
                                                                  resourceKeys.nameKey;

    protected static final String      modifiedKey        =
                                                                  resourceKeys.dateKey;

    protected static final String      sizeKey            =
                                                                  resourceKeys.sizeKey;

    protected static final String      typeKey            =
                                                                  resourceKeys.typeKey;

    /**
     * Written after the parent's properties when writeProperties is called with its flag set;
     * readProperties only logs a warning when the byte it reads differs.
     */
    private static final byte          version            = 1;


    /**
     * Create empty Resource relying on subsequent call of load method.
     */
    public FileResource()
    {
        super();
    }


    protected FileResource(MediaSong song)
    {
        super(song);
    }


    /**
     * Construct Resource from existing file.
     * 
     * @param song
     *            a source of metadata for resource
     * @param file
     *            a file source for the resource
     */
    protected FileResource(MediaSong song, File file)
                    throws ResourceException
    {
        super(song);
        initFromFile(file);
    }


    
    public static final KBitmaskInt getFolderType()
    {
        return folderMask;
    }
    
    public static final KBitmaskInt getFileType()
    {
        return fileMask;
    }
    
    /**
     * Maps a stored type number to a shared mask: 0 gives the folder mask and 1 the file mask. Any
     * other value, for example 5, is logged as a warning and falls back to the folder mask instead
     * of failing.
     */
    private static KBitmaskInt typeMask(int type)
    {
        KBitmaskInt result = folderMask;
        if(type == typeFileBit)
        {
            result = fileMask;
        }
        else if(type !=  typeFolderBit)
        {
            DebugLog.log("Unexpected type mask: " + type, Level.WARN, true);
            result = folderMask;
        }
        return result;
    }

    /**
     * Initialize from XML attributes.
     */
    @Override
    public void loadFromXml(Element element)
                    throws IllegalArgumentException
    {
        NamedNodeMap map = element.getAttributes();
        try
        {
            // The name has no default, so an element without it fails in setRequired with an
            // IllegalArgumentException that passes straight through the catch below.
            setFromAttributes(map, nameKeyValue, null);

            // A missing size reads as 0, and a negative one is rejected by setNonNegativeLong.
            long el = ValueParser.readLong(map, sizeKey, 0L);
            setNonNegativeLong(sizeKey, el);

            // The modification time defaults to 0 and, unlike the size, may be negative.
            setLong(modifiedKey, ValueParser.readLong(map, modifiedKey, 0L));
            // A missing type attribute reads as 0, which typeMask turns into the folder mask.
            KBitmaskInt type = typeMask(ValueParser.readInt(map, typeKey, 0));
            setProperty(typeKey, type);
        }
        catch(ResourceException ex)
        {
            DebugLog.logExceptionWithLevel(ex, Level.WARN);
            // ResourceExceptions from the setters are logged and converted to
            // IllegalArgumentException, the only exception this method declares.
            throw new IllegalArgumentException("Cannot init from xml: "
                            + ex.getMessage());
        }
    }


    /**
     * Initialize from Map.
     */
    @Override
    public void loadFromMap(Map map)
                    throws IllegalArgumentException
    {
        try
        {
            // Map values are cast to String, so a non-String entry for any of the four keys throws
            // ClassCastException; absent entries get the same defaults as the XML path.
            setFromMap(map, nameKeyValue, null);
            long el = ValueParser.parseLong((String)map.get(sizeKey), 0L);
            setNonNegativeLong(sizeKey, el);

            setLong(modifiedKey, ValueParser.parseLong((String)map.get(modifiedKey), 0L));
            KBitmaskInt type = typeMask(ValueParser.parseInt((String)map.get(typeKey), 0));
            setProperty(typeKey, type);
        }
        catch(ResourceException ex)
        {
            DebugLog.logExceptionWithLevel(ex, Level.WARN);
            throw new IllegalArgumentException("Cannot init from xml: "
                            + ex.getMessage());
        }
    }


    protected final void setFromAttributes(NamedNodeMap map, String key,
                    String defaultValue)
                    throws ResourceException
    {
        String value = ValueParser.readString(map, key, defaultValue);
        setRequired(key, value);
    }


    protected final void setFromMap(Map map, String key, String defaultValue)
                    throws ResourceException
    {
        // An absent key falls back to defaultValue before the null check in setRequired.
        String value = (String)map.get(key);
        if(null == value)
            value = defaultValue;
        setRequired(key, value);
    }


    /**
     * Stores a non-null value after passing it through convert, which returns it unchanged here; a
     * subclass convert that returns anything but a String makes the cast fail. A null value throws
     * IllegalArgumentException, not ResourceException.
     */
    protected final void setRequired(String key, String valueStr)
                    throws ResourceException
    {
        if(null != valueStr)
            setProperty(key, (String)convert(valueStr));
        else
            throw new IllegalArgumentException("Property " + key
                            + " is obligatory: " + key);
    }


    protected void setNonNegativeLong(String el, long l)
                    throws ResourceException
    {
        setLongValue(el, l, true);
    }


    protected void setLong(String el, long l)
                    throws ResourceException
    {
        setLongValue(el, l, false);
    }


    /**
     * Rejects negatives only when strictFlag is set, so the size accepts 0 and up while the
     * timestamp accepts any long; for example, -1 throws for sizeKey but is stored for
     * modifiedKey.
     */
    private void setLongValue(String el, long l, boolean strictFlag)
                    throws ResourceException
    {
        if(strictFlag && l < 0)
            throw new IllegalArgumentException("Negative value: " + l
                            + " for key" + el);
        Long longObject;
        if(l != 0)
            longObject = new Long(l);
        else
            longObject = zeroLong;
        setProperty(el, longObject);
    }


    /**
     * Tests the file bit of the stored mask. If no type was ever set, it logs an error and reports
     * a non-file instead of throwing.
     */
    public final boolean isFile()
    {
        KBitmaskInt type = (KBitmaskInt)getProperty(typeKey);
        if(null != type)
            return type.isBitSet(typeFileBit);
        else
        {
            DebugLog.log("Type is not  set", Level.ERROR, true);
            return false;
        }
    }


    /**
     * Unboxes the stored Long, so a load path or initFromFile must have set the size first;
     * getModified below has the same requirement.
     */
    public final long getSize()
    {
        return ((Long)getProperty(sizeKey)).longValue();
    }


    public final long getModified()
    {
        return ((Long)getProperty(modifiedKey)).longValue();
    }


    /**
     * Initialize properties from file.
     */
    private final void initFromFile(File file)
                    throws ResourceException
    {
        // A missing file fails with code -2 before anything is stored.
        if(false == file.exists())
            throw new ResourceException(-2);
        String name = file.getPath();
        long size;
        long modified;
        // Size and time are read only for ordinary file system entries that are neither floppy
        // drives nor drives; every other entry is stored with 0 for both.
        if(true == FilePath.isFileSystem(file)
                        && false == FilePath.isFloppyDrive(file)
                        && false == FilePath.isDrive(file))
        {
            modified = file.lastModified();
            size = file.length();
        }
        else
        {
            modified = 0;
            size = 0;
        }
        // A link is recorded with the folder type and any other entry with the file type;
        // ResourceFactory.checkState compares against this same rule.
        KBitmaskInt type = typeMask(FilePath.isLink(file) ? typeFolderBit : typeFileBit);
        // check length
        if(maxPathLength < name.length())
            throw new ResourceException(-3, name);

        // The length check above runs before any property is set. A path longer than maxPathLength
        // (256 unless changed), say 300 characters, throws code -3 and stores nothing.
        setProperty(nameKeyValue, name);
        setNonNegativeLong(sizeKey, size);
        setLong(modifiedKey, modified);
        setProperty(typeKey, type);
    }


    /**
     * Rejects null values for every key before delegating, so each setter in this class fails with
     * NullPointerException rather than storing null.
     */
    @Override
    protected void setProperty(Object propKey, Object value)
                    throws ResourceException
    {
        if(null == value)
            throw new NullPointerException("Try to set null property " + propKey);
        super.setProperty(propKey, value);
    }


    /**
     * Hook that setRequired applies to the name value; here it returns its argument unchanged.
     */
    protected Object convert(Object value)
    {
        return value;
    }


    /**
     * Save properties to output stream.
     */
    @Override
    protected void writeProperties(DataOutput dataoutput, boolean flag)
                    throws IOException
    {
        // The parent's data goes first, then the optional version byte, then path, size, time and
        // type mask in a fixed order. readProperties reads them back in exactly this order, so any
        // change here must be mirrored there.
        super.writeProperties(dataoutput, flag);
        if(true == flag)
            dataoutput.writeByte(version);
        // write path
        dataoutput.writeUTF((String)getProperty(nameKeyValue));
        // write sizes
        dataoutput.writeLong(((Long)getProperty(sizeKey)).longValue());
        // timestamps
        dataoutput.writeLong(((Long)getProperty(modifiedKey)).longValue());
        // type information
        dataoutput.writeInt(((KBitmaskInt)getProperty(typeKey)).getBitmask());
    }


    /**
     * Load properties from input stream.
     */
    @Override
    protected void readProperties(DataInput dataInput, boolean flag)
                    throws IOException
    {
        // A version mismatch is only logged, and the fields are still read in the current layout.
        super.readProperties(dataInput, flag);
        // read any version
        if(true == flag)
        {
            byte versionWas = dataInput.readByte();
            if(version != versionWas)
            {
                DebugLog.log("Unknown deserialization version: " + versionWas,
                                Level.WARN, false);
            }
        }
        long longValue;
        try
        {
            // The path is required and the size must be non-negative; a ResourceException from
            // these setters becomes an IllegalArgumentException with it as the cause.
            String path = dataInput.readUTF();
            setRequired(nameKeyValue, path);
            // read long sz and modified
            longValue = dataInput.readLong();
            setNonNegativeLong(sizeKey, longValue);
            longValue = dataInput.readLong();
            setLong(modifiedKey, longValue);
            // type information
            int intValue = dataInput.readInt();
            // The int written by writeProperties goes through typeMask, so only 0 and 1 map to
            // their own masks and anything else becomes the folder mask with a warning.
            KBitmaskInt typeBits = typeMask(intValue);
            setProperty(typeKey, typeBits);
        }
        catch(ResourceException ex)
        {
            throw new IllegalArgumentException("Cannot deserialize", ex);
        }
    }

}
