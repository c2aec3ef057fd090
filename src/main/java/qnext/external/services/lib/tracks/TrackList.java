/*
 * Keeps tracks in the order they were added; getTracks gives a read-only view that also shows
 * later adds.
 */
package qnext.external.services.lib.tracks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.external.services.lib.media.MediaSong;

/**
 * The ids of tracks, in order.
 */
public class TrackList
{
    private final List tracks = new ArrayList();

    /**
     * Duplicates and null are kept as given.
     */
    public void add(MediaSong track)
    {
        tracks.add(track);
    }

    public List getTracks()
    {
        return Collections.unmodifiableList(tracks);
    }
}
