package qnext.external.services.jukebox.shared.types;

/**
 * The play-mode choices of the client window: DEFAULT, or PREFERRED where the feature is enabled.
 * Not the player state (client.state.PlayMode).
 */
public enum PlayMode
{
	DEFAULT, PREFERRED
}
