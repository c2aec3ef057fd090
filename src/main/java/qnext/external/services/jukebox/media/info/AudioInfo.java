package qnext.external.services.jukebox.media.info;

import java.util.Map;

/**
 * A track's audio info: a map keyed by the IAudioData constants.
 */
public class AudioInfo
{
	private final Map info;

	public AudioInfo( Map info )
	{
		this.info = info;
	}

	public Map getInfo()
	{
		return info;
	}

	/**
	 * The value under key as a long; 0 when it is missing or not a number.
	 */
	public long getLong( String key )
	{
		Object value = null == info ? null : info.get( key );
		if( value instanceof Number )
			return ( (Number)value ).longValue();
		if( value instanceof String )
		{
			try
			{
				return Long.parseLong( ( (String)value ).trim() );
			}
			catch( NumberFormatException e )
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * A bitrate in bits per second; 0 when unknown.
	 */
	public long getBitrate( String key )
	{
		return getLong( key );
	}
}
