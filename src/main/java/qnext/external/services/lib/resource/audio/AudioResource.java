/*
 * Wraps a library song, and for the public constructor also its file, as a resource whose kind is
 * the file type reported by the base class. Both setters end in setProperty of the base class;
 * setAttributes first filters a map to values that DataTypes.isKnown accepts, while setAttribute
 * stores whatever it is given.
 */
package qnext.external.services.lib.resource.audio;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.lib.data.resource.DataTypes;
import qnext.external.services.lib.data.resource.FileResource;
import qnext.external.services.lib.data.resource.ResourceAttributes;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.media.MediaSong;

/**
 * An audio file of the library: its file attributes and its tags.
 */
public class AudioResource extends FileResource
{
    /**
     * Read once, when the class loads, from the typeKey of the shared ResourceAttributes instance.
     */
    public static final String KIND_KEY = ResourceAttributes.getInstance().typeKey;

    protected AudioResource(MediaSong song)
    {
        super(song);
    }

    public AudioResource(MediaSong song, File file) throws ResourceException
    {
        super(song, file);
    }

    public Object getKind()
    {
        return getFileType();
    }

    /**
     * Unlike setAttributes this does no check, so null or a value of an unknown type is passed
     * straight to setProperty.
     */
    public void setAttribute(String key, Object value) throws ResourceException
    {
        setProperty(key, value);
    }

    /**
     * Takes the values of the stored data types; others (no value, a picture) stay out.
     */
    public void setAttributes(Map attributes) throws ResourceException
    {
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            // The null test comes first, so isKnown is never handed a null value.
            if (null != entry.getValue() && DataTypes.isKnown(entry.getValue()))
            {
                // A ResourceException here leaves the loop: entries already stored stay set and
                // the rest of the map is not stored.
                setProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
