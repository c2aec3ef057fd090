package qnext.external.services.lib.tagio;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A tag mapper for Vorbis tags.
 */
public final class VorbisTagMapper extends AbstractTagMapper {

    private static final String OGG_PREFIX = "OGG";
    /** Singleton instance of the TagKeys class */
    private static final TagKeys KEYS = TagKeys.getInstance();
    
    /**
     * Row order matters: resolveValue finds the version row through MAPPINGS[1][0].
     */
    private static final Object[][] MAPPINGS = {
        new Object[]{"ogg.comment.genre",KEYS.GENRE_KEY, KEYS.EMPTY_3},
        new Object[]{"ogg.version",KEYS.ENCODING_KEY, OGG_PREFIX},
        new Object[]{"date",KEYS.YEAR_KEY, KEYS.EMPTY_4},
    };
    
    private static final Object LOCK = new Object();

    // Singleton instance of the mapper
    private static AbstractTagMapper INSTANCE = null;
    
    private VorbisTagMapper() {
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
            synchronized(LOCK) {
                INSTANCE = new VorbisTagMapper();
            }
        }  
        return INSTANCE;
    }
    
    @Override
    protected Object resolveValue(Object key, Object value, Object defVal) throws UnsupportedAudioFileException {
        // OGG encoding is given the form "OGG..."
        if ((null != value) && (key.equals(MAPPINGS[1][0]))) {
            // A present version gets the OGG prefix, e.g. 0 becomes OGG0, which is what TagWriter
            // checks for. Without a version, the plain OGG default applies.
            return OGG_PREFIX + value;
        }
        // Default processing for everything else
        return super.resolveValue(key, value, defVal);
    }
}
