package qnext.external.services.jukebox.service.commands;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.cover.CoverRequest;
import qnext.external.services.jukebox.core.cover.TagFileReader;
import qnext.external.services.jukebox.core.media.MediaManager;

/**
 * Processes the peers' requests for album covers on the server: the cover of an album is the picture
 * in the tags of its tracks, else an image file beside them (the one named after the album first).
 */
public class CoverRequestProcessor
{
    /**
     * Answers the request with the cover found, or without data.
     */
    public void process(CoverRequest request)
    {
        request.getListener().applyUpdate(null, new CoverRequest(request.getAlbumId(), findCover(request.getAlbumId()), null));
    }

    /**
     * The image bytes of an album's cover (album key: artist and album name), null if there is none.
     */
    public byte[] findCover(String albumId)
    {
        List tracks = MediaManager.getAlbumFiles(albumId);
        for (Iterator it = tracks.iterator(); it.hasNext();)
        {
            Object cover = TagFileReader.readCover((File) it.next());
            if (cover instanceof byte[])
            {
                return (byte[]) cover;
            }
        }
        String album = albumId.substring(albumId.indexOf('\n') + 1);
        File found = null;
        for (Iterator it = tracks.iterator(); it.hasNext() && null == found;)
        {
            File[] files = ((File) it.next()).getParentFile().listFiles();
            files = null == files ? new File[0] : files;
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
            {
                String name = files[i].getName();
                if (MediaManager.isSupportedFile(name) && (null == found || name.startsWith(album + '.')))
                {
                    found = files[i];
                }
            }
        }
        try
        {
            return null == found ? null : Files.readAllBytes(found.toPath());
        }
        catch (IOException ex)
        {
            DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
            return null;
        }
    }
}
