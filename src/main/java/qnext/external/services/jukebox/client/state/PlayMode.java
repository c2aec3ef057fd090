package qnext.external.services.jukebox.client.state;

/**
 * The state of the player.
 */
public enum PlayMode
{
	PLAYING, PAUSED, STOPPED, LOADING
}
