/*
 * Track over a local audio file whose audio info and tags are parsed on first request and then
 * cached. A failed parse is remembered with a flag, so later calls return null without trying
 * again. Values passed to the three-argument constructor are used as given, and non-null ones are
 * never parsed.
 */
package qnext.external.services.jukebox.playback.impl;

import com.qnext.media.audio.file.AudioDataParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.media.info.AudioInfo;
import qnext.external.services.jukebox.playback.Track;
import qnext.external.services.lib.tagio.AudioTags;

public class FileTrack implements Track
{
    private File file;
    private AudioInfo info;
    private Map tags;
    /**
     * Set only after a parse attempt that left info null, so failures are not retried.
     */
    private boolean infoLoaded;
    private boolean tagsLoaded;

    public FileTrack(File file)
    {
        this.file = file;
    }

    public FileTrack(File file, AudioInfo info, Map tags)
    {
        this.file = file;
        this.info = info;
        this.tags = tags;
    }

    @Override
    public Object getSource()
    {
        return file;
    }

    @Override
    public AudioInfo getInfo()
    {
        if (null == info && !infoLoaded)
        {
            try
            {
                // Parse errors of either kind are logged at trace level and leave info null.
                Map infoMap = AudioDataParser.parseAudioInfo(file);
                info = new AudioInfo(infoMap);
            } catch (IOException e)
            {
                DebugLog.logExceptionWithMessageAndLevel(e, "AudioInfo", DebugLog.Level.TRACE);
            } catch (UnsupportedAudioFileException e)
            {
                DebugLog.logExceptionWithMessageAndLevel(e, "AudioInfo", DebugLog.Level.TRACE);
            }

            if (null == info)
                infoLoaded = true;
        }
        return info;
    }

    @Override
    public Map getTags()
    {
        if (null == tags && !tagsLoaded)
        {
            boolean mayLoaded = false;
            try
            {
                // A fresh map is filled in place by readTags; mayLoaded becomes true only if that
                // call returns normally.
                tags = new HashMap();
                if (null != file)
                {
                    AudioTags.readTags(file, tags);
                    mayLoaded = true;
                }
            } catch (UnsupportedAudioFileException e)
            {
                DebugLog.logExceptionWithMessageAndLevel(e, "ExtractProperties",
                    DebugLog.Level.TRACE);
            } catch (IOException e)
            {
                DebugLog.logExceptionWithMessageAndLevel(e, "ExtractProperties",
                    DebugLog.Level.TRACE);
            }
            // A null file or a read failure discards the partial map, returns null and stops
            // further attempts.
            if (!mayLoaded)
            {
                tagsLoaded = true;
                tags = null;
            }
        }
        return tags;
    }
}
