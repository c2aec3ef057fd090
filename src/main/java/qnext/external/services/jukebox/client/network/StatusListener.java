/*
 * Receives buffer level and stall reports from the data handler's worker.
 */
package qnext.external.services.jukebox.client.network;

import qnext.external.services.jukebox.client.state.BufferStatus;

public interface StatusListener
{
	void onBufferStatus( BufferStatus status );
}
