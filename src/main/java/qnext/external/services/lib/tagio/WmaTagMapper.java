package qnext.external.services.lib.tagio;

/**
 * A tag mapper for Windows Media files.
 */
public class WmaTagMapper extends AbstractTagMapper {
	private static final String WMA_ENCODING = "WMA";
	/** Singleton instance of the TagKeys class */
	private static final TagKeys KEYS = TagKeys.getInstance();

	/**
	 * Used for both AAC and WMA files, and without an encoding property the encoding tag defaults
	 * to WMA.
	 */
	private static final Object[][] MAPPINGS = { 
			new Object[] { "genre", KEYS.GENRE_KEY,	KEYS.EMPTY_3 }, 
			new Object[] { "encoding", KEYS.ENCODING_KEY, WMA_ENCODING },
			new Object[] { "year", KEYS.YEAR_KEY, KEYS.EMPTY_4 }, 
			};

	private static final Object LOCK = new Object();

	// Singleton instance of the mapper
	private static AbstractTagMapper INSTANCE = null;

	private WmaTagMapper() {
		super(MAPPINGS);
	}

	/**
	 * Return singleton instance of the mapper.
	 * 
	 * @return singleton instance of the mapper
	 */
	public static AbstractTagMapper getInstance() {
		// Builds the mapper on the first call and returns the stored instance afterwards.
		if (null == INSTANCE) {
			synchronized (LOCK) {
				INSTANCE = new WmaTagMapper();
			}
		}
		return INSTANCE;
	}

}
