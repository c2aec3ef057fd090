package qnext.external.services.jukebox.client.data;

/**
 * The fields of a track row, as the track tables sort and show them.
 */
public interface TrackInfo
{
	String getTitle();

	String getArtist();

	String getAlbum();

	String getGenre();

	String getYear();

	int getTrackNumber();

	/** @return the length in milliseconds; null if unknown */
	Long getDuration();
}
