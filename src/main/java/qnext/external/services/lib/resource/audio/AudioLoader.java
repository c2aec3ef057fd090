/*
 * Turns a File into an AudioResource under a new id from the ContentSource, with the file's tags
 * read into a map and set as its attributes; data that is not a File goes to the superclass
 * factory. loadFile maps each loading failure to ResourceException code -4, except a
 * RuntimeException that Desktop reports as caused by an interruption, which becomes an
 * InterruptedException instead. getFileState hands straight to checkState.
 */
package qnext.external.services.lib.resource.audio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.lib.data.model.ContentSource;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.data.resource.PathRoot;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceFactory;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.AudioTags;

/**
 * Loads audio files into library records with new ids, their tags read.
 */
public abstract class AudioLoader extends ResourceFactory
{
    protected final ContentSource idGenerator;

    protected AudioLoader(PathRoot root, ContentSource idGenerator)
    {
        super(root, null);
        this.idGenerator = idGenerator;
    }

    public abstract Object convert(Object data);

    protected abstract LibraryNode loadById(MediaSong uid);

    public LibraryNode loadFile(File file) throws ResourceException, InterruptedException
    {
        try
        {
            // The id is taken before the file is read, so a load that fails afterwards still uses
            // up one id.
            return createResource(idGenerator.nextId(), file);
        }
        catch (IOException ex)
        {
            // An unreadable file gets the same code -4 as an unsupported format, so callers see
            // one failure kind for both.
            throw new ResourceException(-4, file);
        }
        catch (RuntimeException ex)
        {
            // Checked before the general mapping, so that an interrupted load is not reported as a
            // bad file.
            if (Desktop.isInterruptedCause(ex))
            {
                throw new InterruptedException("Interrupted while loading " + file);
            }
            throw new ResourceException(-4, file);
        }
    }

    /**
     * 1 unchanged, 2 size or date changed, 3 type changed, 4 missing.
     */
    public int getFileState(LibraryNode node, File file)
    {
        return checkState(node, file);
    }

    @Override
    protected LibraryNode createResource(MediaSong song, Object data) throws ResourceException, IOException
    {
        if (false == data instanceof File)
        {
            return super.createResource(song, data);
        }
        AudioResource resource = new AudioResource(song, (File)data);
        // The attributes are set only after every tag has been read, so a format error returns no
        // resource at all.
        Map tags = new HashMap();
        try
        {
            AudioTags.readTags((File)data, tags);
        }
        catch (UnsupportedAudioFileException ex)
        {
            throw new ResourceException(-4, data);
        }
        resource.setAttributes(tags);
        return resource;
    }
}
