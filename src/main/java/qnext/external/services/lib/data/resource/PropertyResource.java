package qnext.external.services.lib.data.resource;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.media.MediaSong;

/**
 * A library resource: an id and properties of the known data types, loaded from XML, a map or a stream.
 */
public abstract class PropertyResource implements LibraryNode
{
    static
    {
        DataTypes.init();
    }

    private MediaSong song;

    private final Map properties = new HashMap();

    public PropertyResource()
    {
    }

    public PropertyResource(MediaSong song)
    {
        this.song = song;
    }

    public MediaSong getId()
    {
        return song;
    }

    public Object getProperty(Object key)
    {
        synchronized (properties)
        {
            return properties.get(key);
        }
    }

    protected void setProperty(Object key, Object value) throws ResourceException
    {
        if (false == DataTypes.isKnown(value))
        {
            throw new ResourceException(-1, key + "=" + value);
        }
        synchronized (properties)
        {
            properties.put(key, value);
        }
    }

    public abstract void loadFromXml(Element element) throws IllegalArgumentException;

    public abstract void loadFromMap(Map map) throws IllegalArgumentException;

    /**
     * Reads the properties written by writeProperties; flag tells that a version byte leads them.
     */
    public void readData(DataInputStream stream, boolean flag) throws IOException
    {
        readProperties(stream, flag);
    }

    /**
     * The stream form of the properties; the base has none of its own.
     */
    protected void writeProperties(DataOutput out, boolean flag) throws IOException
    {
    }

    protected void readProperties(DataInput in, boolean flag) throws IOException
    {
    }

    @Override
    public boolean equals(Object other)
    {
        if (null == other || other.getClass() != getClass())
        {
            return false;
        }
        PropertyResource resource = (PropertyResource)other;
        return (null == song ? null == resource.song : song.equals(resource.song))
                && properties.equals(resource.properties);
    }

    @Override
    public int hashCode()
    {
        return null == song ? 0 : song.hashCode();
    }

    @Override
    public String toString()
    {
        return song + " " + properties;
    }
}
