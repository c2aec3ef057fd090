package qnext.external.services.common.data.interf;

/**
 * The client's data service: takes the requests of the window about the data it shows.
 */
public interface DataService
{
	/** Asks for the cover of an album not found on the client. */
	void requestCover(String albumId);
}
