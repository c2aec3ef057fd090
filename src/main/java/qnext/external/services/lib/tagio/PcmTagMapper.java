package qnext.external.services.lib.tagio;

/**
 * Mapper for PCM format tags, that list WAVE, AU, etc formats
 */
public final class PcmTagMapper extends AbstractTagMapper {
    /** Singleton instance of the TagKeys class */
    private static final TagKeys KEYS = TagKeys.getInstance();
    
    /**
     * These rows are added before the per-instance encoding mapping.
     */
    private static final Object[][] MAPPINGS = {
       new Object[]{"genre", KEYS.GENRE_KEY, KEYS.EMPTY_2},
       new Object[]{"year", KEYS.YEAR_KEY, KEYS.EMPTY_4},
    };
    
    private static final Object LOCK = new Object();

    // Singleton instances for different PCM formats
    private static AbstractTagMapper WAVE_MAPPER = null;
    private static AbstractTagMapper AU_MAPPER = null;
    private static AbstractTagMapper AIFF_MAPPER = null;
    
    public static final String WAVE_ENCODING = "WAVE";
    public static final String AU_ENCODING = "AU";
    public static final String AIFF_ENCODING = "AIFF";
    
    /**
     * Without an "encoding" property in the file, the encoding tag defaults to the format name
     * passed here.
     */
    private PcmTagMapper(String encoding) {
        super(MAPPINGS);
        // We always add a property, for the encoding name should be added for all PCM objects 
        addMapping("encoding", KEYS.ENCODING_KEY, encoding);
    }
    
    /**
     * Return the mapper for the given PCM encoding.
     * 
     * @return mapper for the encoding
     */
    public static AbstractTagMapper forEncoding(String encoding) {
       // Only WAVE, AU and AIFF are accepted. Any other name, null included, throws
       // IllegalArgumentException before a mapper is built.
       AbstractTagMapper result;
       // Return availalble instances when possible
       if (WAVE_ENCODING.equals(encoding)) {
           result = WAVE_MAPPER;
       } else if (AU_ENCODING.equals(encoding)) {
           result = AU_MAPPER;
       } else if (AIFF_ENCODING.equals(encoding)) {
           result = AIFF_MAPPER;
       } else {
           // Means that we don't recognize passed encoding
           throw new IllegalArgumentException("Wrong encoding for a standatd audio format - " + encoding);
       }
       // Initialize a new mapper otherwise
       if (null == result) {
           // A new mapper is built whenever the stored field for the encoding is null.
           synchronized(LOCK) {
               result = new PcmTagMapper(encoding); 
           }
       }     
       return result;
    }
}
