package qnext.external.services.jukebox.client.network;

/**
 * Told by a chunk stream when its reader runs out of data and when data is there again.
 */
public interface ChunkCallback
{
	/**
	 * @param bufferLevel
	 *            the buffer level (0..100) when the reader found too little data
	 */
	public void onBuffering( int bufferLevel );

	/**
	 * @param readyLevel
	 *            the buffer level (0..100) once playback can go on
	 */
	public void onReady( int readyLevel );
}
