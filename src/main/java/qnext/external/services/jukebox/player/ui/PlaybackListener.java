package qnext.external.services.jukebox.player.ui;

/**
 * Told of the player's events; a listener that handles an event consumes it.
 */
public interface PlaybackListener
{
    /**
     * UPDATE_PREVIOUS_NEXT (no argument), SHUFFLE_MODE_CHANGED (Boolean), REPEAT_MODE_CHANGED
     * (Playlist.RepeatMode).
     */
    public static enum PlaybackEvent
    {
        UPDATE_PREVIOUS_NEXT, SHUFFLE_MODE_CHANGED, REPEAT_MODE_CHANGED
    }

    /**
     * @return true when the listener handled the event in the player's stead
     */
    boolean handleEvent(PlaybackEvent event, Object arg);
}
