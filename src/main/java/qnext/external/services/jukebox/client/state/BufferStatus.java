package qnext.external.services.jukebox.client.state;

/**
 * The fill level of a stream's buffer, or STALLED when no data has come for a while.
 */
public class BufferStatus
{
	/** No chunk arrived while the stream was waiting for one. */
	public static final BufferStatus STALLED = new BufferStatus( -1 );

	private final int level;

	/**
	 * @param level
	 *            the buffer level, 0..100
	 */
	public BufferStatus( int level )
	{
		this.level = level;
	}

	/**
	 * @return the buffer level 0..100, -1 for STALLED
	 */
	public int getLevel()
	{
		return level;
	}
}
