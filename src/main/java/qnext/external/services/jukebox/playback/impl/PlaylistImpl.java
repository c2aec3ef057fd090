/*
 * In-memory Playlist made of a list and a cursor index. next and previous move the cursor
 * according to the repeat mode and shuffle, and current reads it. A cursor out of range is allowed
 * and yields null rather than an exception.
 */
package qnext.external.services.jukebox.playback.impl;

import java.util.LinkedList;

import qnext.external.services.jukebox.playback.Playlist;
import qnext.external.services.jukebox.playback.Track;

public class PlaylistImpl implements Playlist
{
    private LinkedList tracks = new LinkedList();
    private int index = 0;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

    public void add(Track track)
    {
        tracks.add(track);
    }

    @Override
    public boolean hasNext()
    {
        // Any repeat mode other than REPEAT_OFF always reports a next track, even for an empty
        // list.
        if(RepeatMode.REPEAT_OFF != repeatMode)
            return true;
        return index < tracks.size() - 1;
    }

    @Override
    public boolean hasPrevious()
    {
        if(RepeatMode.REPEAT_OFF != repeatMode)
            return true;
        return 0 < index;
    }

    @Override
    public Track current()
    {
        return 0 <= index && index < tracks.size() ? (Track) tracks.get(index) : null;
    }

    @Override
    public Track next()
    {
        if(RepeatMode.REPEAT_ONE != repeatMode)
        {
            index++;
        }
        // REPEAT_ALL wraps past the end: with 3 tracks, index 2 becomes 3 and then 0. Under
        // REPEAT_OFF it stays 3, so current() returns null.
        if(RepeatMode.REPEAT_ALL == repeatMode && tracks.size() <= index)
            index = 0;
        // Shuffle replaces the step with a random index from 0 to size-1, and it still jumps under
        // REPEAT_ONE.
        if(shuffle)
            index = (int) (Math.random() * tracks.size());
        return current();
    }

    @Override
    public Track previous()
    {
        if(RepeatMode.REPEAT_ONE != repeatMode)
        {
            index--;
        }
        // REPEAT_ALL wraps from before the first track to the last one.
        if(RepeatMode.REPEAT_ALL == repeatMode && index < 0)
            index = tracks.size() - 1;
        if(shuffle)
            index = (int) (Math.random() * tracks.size());
        return current();
    }

    @Override
    public void setShuffle(boolean set)
    {
        this.shuffle = set;
    }

    @Override
    public boolean isShuffle()
    {
        return shuffle;
    }

    @Override
    public void setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
    }

    @Override
    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }
}
