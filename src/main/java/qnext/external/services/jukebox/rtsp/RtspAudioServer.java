/*
 * Runs an RTSP server that streams media-library songs, named by numeric bucket IDs, as converted
 * audio. A start method creates an RtspManager and plugs in MediaLookupImpl. For each requested ID
 * it finds the library file, gives an AMR_AMR_WB AudioInputStream wrapped in AmrInputSource, and
 * supplies name and duration metadata. stopServer must follow a start call, because only
 * startServer assigns rtspManager.
 */
package qnext.external.services.jukebox.rtsp;

import com.qnext.media.audio.AudioSystemFactory;
import com.qnext.media.audio.codecs.share.sampled.Encodings;
import com.qnext.media.audio.system.AudioConverter;
import com.qnext.media.rtsp.MediaLookup;
import com.qnext.media.rtsp.RtspManager;

import java.io.File;
import java.io.IOException;

import javax.media.protocol.DataSource;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.tagio.TagKeys;

public class RtspAudioServer
{
    private RtspManager rtspManager;
    private MediaLookupImpl mediaLookup;
    private final MediaLibrary services;
    /**
     * One shared TagKeys instance supplies the property keys that getMediaInfo reads.
     */
    private static final TagKeys keys=TagKeys.getInstance();

    public RtspAudioServer(MediaLibrary services)
    {
        this.services = services;
    }
    
    public void startDefault()
    {
        // Defaults: RTSP on port 554, streams on port 6970, at most 5 connections.
        startServer(554, 6970, 5);
    }
    
    public void start(int rtspPort)
    {
        // Only the RTSP port varies; stream port 6970 and the limit of 5 connections stay fixed.
        startServer(rtspPort, 6970, 5);
    }
    
    public void startServer(int rtspPort, int streamPort, int maxConnections)
    {
        rtspManager = new RtspManager(rtspPort, streamPort, maxConnections);
        mediaLookup = new MediaLookupImpl();
        rtspManager.setMediaLookup(mediaLookup);
        rtspManager.startServer();
    }
    
    public void stopServer()
    {
        rtspManager.stopServer();
    }
    
    /**
     * Fixed single-track metadata handed to the RTSP manager.
     */
    private static class TrackInfo implements MediaLookup.MediaInfo
    {
        private String title;
        private long durationMicros;
        
        private TrackInfo(String title, long duration)
        {
            this.title = title;
            this.durationMicros = duration;
        }
        
        @Override
        public String getName()
        {
            return title;
        }

        @Override
        public long getDuration()
        {
            return durationMicros;
        }

        @Override
        public int getTrackCount()
        {
            return 1;
        }
    }

    private class MediaLookupImpl implements MediaLookup
    {
        @Override
        public File findMedia(String bucketId)
        {
            // bucketId must be a decimal long; anything else throws NumberFormatException.
            long keyId = Long.valueOf(bucketId);
            SongKey key = new SongKey(keyId);
            return services.getFileFor(key);
        }

        @Override
        public DataSource getDataSource(String bucketId)
        {
            AmrInputSource source = null;
            File file = findMedia(bucketId);
            AudioInputStream in = null;
            
            try
            {
                // convert the file to AMR-WB for streaming
                in = AudioConverter.autoConvert(AudioSystemFactory.getDefault().getAudioInputStream(file),
                    Encodings.getEncoding("AMR_AMR_WB"), 23850, -1, -1.0F, -1, -1);
                
                source = new AmrInputSource(in);
            } catch (UnsupportedAudioFileException e)
            {
                DebugLog.logException(e);
            } catch (IOException e)
            {
                DebugLog.logException(e);
            }
            
            // Null when the file cannot be decoded or converted; the error is only logged.
            return source;
        }

        @Override
        public MediaInfo getMediaInfo(String bucketId)
        {
            long keyId = Long.valueOf(bucketId);
            SongKey key = new SongKey(keyId);
            LibraryNode node = services.getMetadata(key);
            // The DURATION_KEY value is divided by 1,000,000 before it is passed on, so
            // 245,000,000 becomes 245; the casts expect a Long and Strings.
            long duration = (Long) node.getProperty(keys.DURATION_KEY) / 1000000L;
            String author = (String) node.getProperty(keys.AUTHOR_KEY);
            String title = (String) node.getProperty(keys.TITLE_KEY);
            // The name is the author, a spaced dash, then the title.
            return new TrackInfo(author + " - " + title, duration);
        }
    }
}
