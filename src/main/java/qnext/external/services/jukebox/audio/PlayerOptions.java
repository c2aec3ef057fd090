package qnext.external.services.jukebox.audio;

/**
 * The player's options, as KJBClientGui.getPlayerOptions hands them out; no option is read yet.
 */
public class PlayerOptions
{
}
