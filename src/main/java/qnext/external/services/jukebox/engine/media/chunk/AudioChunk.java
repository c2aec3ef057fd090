package qnext.external.services.jukebox.engine.media.chunk;

import qnext.external.services.common.data.Duid;

/**
 * One received chunk of a track's audio data: its node, its bytes and the time its audio ends at.
 */
public class AudioChunk
{
	private final Duid duid;
	private final long endTime;
	private final byte[] data;

	public AudioChunk( Duid duid, long endTime, byte[] data )
	{
		this.duid = duid;
		this.endTime = endTime;
		this.data = data;
	}

	public Duid getDuid()
	{
		return duid;
	}

	/**
	 * @return the time the chunk's audio ends at, as in the track's ChunkTimeTable
	 */
	public long getEndTime()
	{
		return endTime;
	}

	public byte[] getData()
	{
		return data;
	}
}
