package qnext.external.services.jukebox.playback;

import java.util.Map;

import qnext.external.services.jukebox.media.info.AudioInfo;

/**
 *
 * Interface of playback source data
 * 
 */
public interface Track
{
    /**
     * Play data source, NOTE, it may be File or streaming
     * @return File or streaming source
     */
    public Object getSource();

    /**
     * Audio information of playback data.
     */
    public AudioInfo getInfo();

    /**
     * ID3 tags or undefined tags retrieved from the playback data source
     */
    public Map getTags();
}
