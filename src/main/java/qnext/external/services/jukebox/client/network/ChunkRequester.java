package qnext.external.services.jukebox.client.network;

import java.util.Collection;

/**
 * Asks the server for the chunks of a stream.
 */
public interface ChunkRequester
{
	/**
	 * @param duids
	 *            the Duids of the chunks
	 * @param request
	 *            true to request them, false to cancel them
	 */
	public void request( Collection duids, boolean request );
}
