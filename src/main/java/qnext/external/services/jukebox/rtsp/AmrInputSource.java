/*
 * Presents an already converted audio InputStream as a Java Media Framework pull data source whose
 * content type is audio.amr. Connect, disconnect, start and stop do nothing, and no controls or
 * duration are offered. Each getStreams call wraps the same underlying stream in a new raw
 * InputSourceStream.
 */
package qnext.external.services.jukebox.rtsp;

import java.io.InputStream;

import javax.media.Time;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.InputSourceStream;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

public class AmrInputSource extends PullDataSource
{
    private InputStream stream;

    public AmrInputSource(InputStream is)
    {
        stream = is;
    }
    
    @Override
    public void connect()
    {
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public Object getControl(String str)
    {
        return null;
    }

    @Override
    public Object[] getControls()
    {
        return null;
    }

    @Override
    public String getContentType()
    {
        return "audio.amr";
    }

    @Override
    public Time getDuration()
    {
        // A null duration means no length is reported.
        return null;
    }

    @Override
    public PullSourceStream[] getStreams()
    {
        PullSourceStream[] streams = new PullSourceStream[1];
        streams[0] = new InputSourceStream(stream, new FileTypeDescriptor("raw"));
        return streams;
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }
}
