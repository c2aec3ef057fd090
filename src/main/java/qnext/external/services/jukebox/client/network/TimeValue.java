package qnext.external.services.jukebox.client.network;

/**
 * A time in microseconds, shown as m:ss.
 */
public class TimeValue
{
	private final long micros;

	public TimeValue( long micros )
	{
		this.micros = micros;
	}

	public long getMicros()
	{
		return micros;
	}

	public double getSeconds()
	{
		return micros / 1E06;
	}

	/**
	 * Formats whole seconds as minutes and two-digit seconds: 75 gives "1:15".
	 */
	public static String formatTime( long seconds )
	{
		if( seconds < 0 )
			seconds = 0;
		long secs = seconds % 60;
		return ( seconds / 60 ) + ( secs < 10 ? ":0" : ":" ) + secs;
	}

	public String toString()
	{
		return formatTime( (long)getSeconds() );
	}
}
