package qnext.external.services.jukebox.audio.suggest;

/**
 * The client's cache of track suggestions; the window holds it as a service (no members are used).
 */
public class SuggestionCache
{
}
