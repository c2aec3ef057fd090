package qnext.external.services.jukebox.core.cover;

/**
 * Told when a cover changes.
 */
public interface MediaListener
{
    void onCoverChanged(CoverArt art);
}
