/*
 * Each event pairs an int type code with an optional description, and toString turns the code into
 * a name by indexing NAMES.
 */
package qnext.external.services.lib.audio;

/**
 * A change of the engine's state. Types below -1 are errors.
 */
public class PlayerEvent
{
	public static final int UNKNOWN = -1;
	public static final int OPENING = 0;
	public static final int OPENED = 1;
	public static final int PLAYING = 2;
	public static final int STOPPED = 3;
	public static final int PAUSED = 4;
	public static final int RESUMED = 5;
	public static final int SEEKING = 6;
	public static final int SEEKED = 7;
	public static final int EOM = 8;
	public static final int ERROR = -2;

	/**
	 * Indexed by type code, so the order must stay OPENING to EOM; UNKNOWN and ERROR have no
	 * entry.
	 */
	private static final String[] NAMES = { "OPENING", "OPENED", "PLAYING", "STOPPED", "PAUSED", "RESUMED",
											"SEEKING", "SEEKED", "EOM" };

	private final int type;
	private final Object description;

	public PlayerEvent( int type )
	{
		this( type, null );
	}

	public PlayerEvent( int type, Object description )
	{
		this.type = type;
		this.description = description;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * What went wrong for an error, else null.
	 */
	public Object getDescription()
	{
		return description;
	}

	public String toString()
	{
		String name;
		// Codes 0 to 8 take their name; below -1, e.g. -2, gives "ERROR(-2)"; -1 and 9 or more
		// give "UNKNOWN".
		if( type >= 0 && type < NAMES.length )
			name = NAMES[type];
		else if( type < UNKNOWN )
			name = "ERROR(" + type + ")";
		else
			name = "UNKNOWN";
		// The description follows after ": " only when it is non-null.
		return null == description ? name : name + ": " + description;
	}
}
