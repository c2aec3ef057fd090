package qnext.external.services.jukebox.client.network;

import qnext.external.services.jukebox.engine.media.chunk.AudioChunk;

/*****************************************************************************
 * Interface that chunk recipients must implement
 */
public interface ChunkSink
{
	/**
	 * @param chunk
	 *            An individual received chunk of media
	 * @return the current buffer level
	 */
	public int receiveChunk( AudioChunk chunk );

	/**
	 * @param position
	 *            Seek to this position
	 */
	public void seek( long position );
}
