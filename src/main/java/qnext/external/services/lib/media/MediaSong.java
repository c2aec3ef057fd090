package qnext.external.services.lib.media;

/**
 * Id of a song or category of the media library. Its toString() is the decimal uid.
 */
public interface MediaSong extends Comparable
{
}
