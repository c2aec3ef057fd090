/*
 * Playback contract for one player: load a Track, drive it with play, pause, stop, seek and volume
 * calls, step through an attached Playlist, and release it with close.
 */
package qnext.external.services.jukebox.playback;

import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.client.network.TimeValue;

public interface PlayerControl
{
    void load(Track track);

    void play();

    void pause();

    void stop();
    
    PlayMode getState();

    void seekTo(double progress);
    
	void setVolume(double value);
	
    TimeValue getPosition();
    
    void next();

    void previous();
    
    void setPlaylist(Playlist playlist);
    
    Playlist getPlaylist();
    
    void close();
}
