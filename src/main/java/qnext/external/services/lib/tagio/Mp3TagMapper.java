package qnext.external.services.lib.tagio;

import com.qnext.media.audio.codecs.sampled.file.mpeg.MpegAudioFileReader;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Mapper for mpeg tags.
 */
public class Mp3TagMapper extends AbstractTagMapper {

	private static final String MPEG_ENCODING = "MPEG";

	/** Singleton instance of the TagKeys class */
	private static final TagKeys KEYS = TagKeys.getInstance();

	/**
	 * Row order matters: resolveValue finds the genre row through MAPPINGS[0][0].
	 */
	private static final Object[][] MAPPINGS = {
			new Object[] { "mp3.id3tag.genre", KEYS.GENRE_KEY, KEYS.EMPTY_3 },
			new Object[] { "mp3.version.encoding", KEYS.ENCODING_KEY,
					MPEG_ENCODING },
			new Object[] { "mp3.picture", KEYS.PICTURE_KEY, null },
			new Object[] { "year", KEYS.YEAR_KEY,
					KEYS.EMPTY_4 }, 
			};

	private static final Object LOCK = new Object();

	// Singleton instance of the mapper
	private static AbstractTagMapper INSTANCE = null;

	private Mp3TagMapper() {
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
				INSTANCE = new Mp3TagMapper();
			}
		}
		return INSTANCE;
	}

	@Override
	protected Object resolveValue(Object key, Object value, Object defVal)
			throws UnsupportedAudioFileException {
		// It's a special case for MPEG, the genre value
		// is converted by MpegAudioFileReader
		if ((null != value) && (key.equals(MAPPINGS[0][0]))) {
			// A non-null genre is converted by MpegAudioFileReader.convertGenre. If that yields
			// null, the value goes through the default handling unchanged.
			String converted = null;
			converted = MpegAudioFileReader.convertGenre((String) value);
			if (null != converted) {
				return converted;
			}
		}
		// Default processing for everything else
		return super.resolveValue(key, value, defVal);
	}

}
