/*
 * Cursor-style playlist: current returns the track at the cursor, and next and previous move the
 * cursor and return the new current track, with shuffle and a repeat mode steering each move.
 */
package qnext.external.services.jukebox.playback;

/**
 * Playlist of playback source data
 * 
 * 
 */
public interface Playlist
{
    public static enum RepeatMode
    {
      REPEAT_OFF, REPEAT_ONE, REPEAT_ALL
    };

    boolean hasNext();

    boolean hasPrevious();

    Track current();

    Track next();

    Track previous();

    void setShuffle(boolean set);

    boolean isShuffle();

    void setRepeatMode(RepeatMode mode);

    RepeatMode getRepeatMode();
}
