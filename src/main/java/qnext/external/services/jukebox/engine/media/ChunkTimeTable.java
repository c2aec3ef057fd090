package qnext.external.services.jukebox.engine.media;

/**
 * The times the chunks of a track end at, in chunk order (ascending).
 */
public class ChunkTimeTable
{
	private final long[] endTimes;

	public ChunkTimeTable( long[] endTimes )
	{
		this.endTimes = endTimes.clone();
	}

	public int getCount()
	{
		return endTimes.length;
	}

	public long getEndTime( int index )
	{
		return 0 > index ? 0 : endTimes[index];
	}

	/**
	 * @return the index of the last chunk that ends at or before time (so a chunk's own end time
	 *         gives its index and the chunk after it holds time), -1 when time is before the first end
	 */
	public int findIndex( long time )
	{
		int low = 0;
		int high = endTimes.length - 1;
		while( low <= high )
		{
			int mid = ( low + high ) >>> 1;
			if( endTimes[mid] <= time )
				low = mid + 1;
			else
				high = mid - 1;
		}
		return high;
	}
}
