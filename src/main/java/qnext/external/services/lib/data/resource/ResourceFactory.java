/*
 * Builds library nodes from several kinds of input. createRoot wraps a parsed or freshly created
 * root song in an unmodifiable RootResource. create parses song metadata with the MetadataParser
 * and then fills a FileResource from a File, XML element, map or data stream, turning failures
 * into ResourceException code -4, or into InterruptedException when the cause is an interruption.
 * checkState compares a stored FileResource with the current file on disk, and toTag turns a File
 * into the name it was registered under in the PathRoot.
 */
package qnext.external.services.lib.data.resource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.data.resource.MetadataParser;
import qnext.external.services.lib.data.resource.DataTypes;
import qnext.external.services.lib.data.resource.PropertyResource;
import qnext.external.services.lib.data.resource.ResourceProvider;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.TypedTreePath;

/**
 * Creates file resources from files, XML elements, maps or data streams.
 */
public abstract class ResourceFactory implements ResourceProvider
{
    protected static final byte             version   = 1;

    /**
     * Parser in use.
     */
    protected final MetadataParser           parser;

    /**
     * Base path of the resources.
     */
    protected final PathRoot    pathRoot;

    /**
     * Root node whose type is set to the file type once, in the constructor. Every load method
     * throws IllegalStateException, so its properties cannot be replaced from outside data.
     */
    private static class RootResource extends PropertyResource
    {

        RootResource(MediaSong song)
        {
            super(song);
            try {
                setProperty(ResourceAttributes.getInstance().typeKey, FileResource.getFileType());
            }
            catch(ResourceException k1)
            {
                DebugLog.logExceptionWithLevel(k1, Level.ERROR);
            }
        }

        @Override
        public void loadFromXml(Element element)
        {
            rejectModification();
        }

        @Override
        public void loadFromMap(Map map) throws IllegalArgumentException
        {
            rejectModification();
        }

        public void loadFromStream(DataInputStream datainputstream) throws IOException
        {
            rejectModification();
        }

        public void rejectModification()
        {
            throw new IllegalStateException("Root resource should be static instance");
        }

        @Override
        public boolean equals(Object another)
        {
            // Only another RootResource can be equal, so a root never equals an ordinary
            // FileResource with the same properties.
            if(another instanceof RootResource)
                return super.equals(another);
            else
                return false;
        }
    }

    public ResourceFactory(PathRoot base, MetadataParser parser)
    {
        this.parser = parser;
        pathRoot = base;
    }

    /**
     * Runs DataTypes.init once when the class is loaded, before any factory is constructed.
     */
    static
    {
        DataTypes.init();
    }


    /**
     * A null argument creates a fresh root song. Any type other than Element or Map throws
     * ClassCastException directly, since this method has no catch.
     */
    public final LibraryNode createRoot(Object data)
                    throws ClassCastException
    {
        MediaSong song;
        if(null == data)
            song = parser.createRootSong();
        else
        if(data instanceof Element)
            song = parser.fromElement((Element)data);
        else
        if(data instanceof Map)
            song = parser.fromMap((Map)data);
        else
            throw new ClassCastException("Invalid data in createResourceRoot");
        return wrapRoot(song);
    }


    public LibraryNode create(Object data)
                    throws ResourceException, ClassCastException, InterruptedException
    {
        // A null argument fails outside the try, so it surfaces as NullPointerException and is not
        // converted into a ResourceException.
        if(null == data)
            throw new NullPointerException("Invalid data in creation of resource");
        try
        {
            LibraryNode resource = null;
            if(data instanceof File)
            {
                MediaSong newSong = parser.createSong();
                resource = createResource(newSong, data);
            }
            else
            if(data instanceof Element)
            {
                MediaSong newSong = parser.fromElement((Element)data);
                resource = createResource(newSong, data);
            }
            else
            if(data instanceof Map)
            {
                MediaSong newSong = parser.fromMap((Map)data);
                resource = createResource(newSong, data);
            }
            else
            if(data instanceof DataInputStream)
            {
                // fast load
                DataInputStream stream = (DataInputStream)data;
                // The song metadata and the resource fields are read from the same stream one
                // after the other, so the stream must carry the song data first.
                MediaSong newSong = parser.fromStream(stream);
                resource = new FileResource(newSong);
                ((FileResource)resource).readData(stream, true);
            }
            else
                throw new ClassCastException("Invalid data type" + data.getClass());
            return (LibraryNode)resource;
        }
        catch(RuntimeException ex)
        {
            // Every RuntimeException lands here, including the ClassCastException for an
            // unsupported type and IllegalArgumentExceptions from the load methods. Unless its
            // cause is an interruption, it is logged and replaced by ResourceException code -4.
            if(Desktop.isInterruptedCause(ex))
                throw new InterruptedException("Interrupted during creating resource");
            else
            {
                DebugLog.logExceptionWithLevel(ex, Level.WARN);
                throw new ResourceException(-4, data);
            }
        }
        catch(IOException ex)
        {
            // I/O failures while reading a stream get the same code -4.
            DebugLog.logExceptionWithLevel(ex, Level.WARN);
            throw new ResourceException(-4, data);
        }
    }


    /**
     * Overridable hook; by default it wraps the song in a RootResource.
     */
    protected LibraryNode wrapRoot(MediaSong song)
    {
        return new RootResource(song);
    }


    /**
     * Create Resource. Does not check whether the resource exists.
     */
    protected LibraryNode createResource(MediaSong song, Object data)
                    throws ResourceException, IOException
    {
        // Dispatches on the same four types as create. Only the File branch touches the file
        // system, reading size, time and type through the FileResource constructor.
        FileResource resource = null;
        if(data instanceof File)
            resource = new FileResource(song, (File)data);
        else
        if(data instanceof Element)
        {
            resource = new FileResource(song);
            resource.loadFromXml((Element)data);
        }
        else
        if(data instanceof Map)
        {
            resource = new FileResource(song);
            resource.loadFromMap((Map)data);
        }
        else
        if(data instanceof DataInputStream)
        {
            resource = new FileResource(song);
            resource.readData((DataInputStream)data, true);
        }
        else
            throw new ClassCastException("Invalid type of data: " + data);

        return resource;
    }


    /**
     * Return state index
     */
    public int checkState(LibraryNode node, Object data)
                    throws ClassCastException
    {
        // check data in resource
        File file = (File)data;
        // data must be a File and node a FileResource, or the casts throw ClassCastException.
        // Checks run in order and the first match decides: 4 when the file is gone, 3 when the
        // stored type disagrees with the link test, 2 when size or time differ, and 1 otherwise.
        // For example, a stored size of 1000 against a current 1200 gives 2.
        FileResource resource = (FileResource)node;
        if(false == file.exists())
            return 4;
        // link state
        boolean linkFlag = FilePath.isLink(file);
        // A non-link file must have been stored as a file and a link as a folder, matching
        // FileResource.initFromFile; any other combination gives 3.
        if(resource.isFile() == linkFlag)
            return 3;
        // size and modification time
        long fileSize = file.length();
        long fileModified = file.lastModified();
        if(resource.getSize() != fileSize
                        || resource.getModified() != fileModified)
            return 2;
        else
            return 1;
    }


    /**
     * A File is translated to the last component of its registered path in the PathRoot and fails
     * with IllegalArgumentException when it is not registered. A String is returned as given only
     * if it has non-blank content, so "  " throws.
     */
    public Object toTag(Object data)
    {
        if(data instanceof File)
        {
            // Convert to path
            TypedTreePath path = pathRoot.lookupPath((File)data);
            if(null != path)
                return path.getLastPathComponent();
            else
                throw new IllegalArgumentException("Cannot translate path: "
                                + data);
        }
        if(data instanceof String && ((String)data).trim().length() > 0)
            return data;
        else
            throw new IllegalArgumentException(
                            "Tag can be File or String only not " + data);
    }
}
