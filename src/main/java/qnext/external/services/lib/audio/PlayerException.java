package qnext.external.services.lib.audio;

/**
 * The audio engine could not do what was asked.
 */
public class PlayerException
		extends Exception
{
	private static final long serialVersionUID = 1L;

	public PlayerException( String message )
	{
		super( message );
	}

	public PlayerException( Throwable cause )
	{
		super( cause );
	}

	public PlayerException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
