/*
 * Singleton holding the tag key names and default tag values used by the mappers and the writer;
 * the key list is also passed to the parent ResourceAttributes constructor.
 */
package qnext.external.services.lib.tagio;

import java.util.Arrays;

import qnext.external.services.lib.data.resource.ResourceAttributes;

/**
 * Class for holding keys for tag names for audio files.
 */
public class TagKeys extends ResourceAttributes {
	/**
	 * Each public key field below reads a fixed index here, so reordering this array changes which
	 * name a field holds; for example index 4 gives TITLE_KEY the value "title".
	 */
	private static final String[] KEY_NAMES =  new String[] {
		"album", "author", "duration", "genre", "title", "encoding", "picture", "year"};
    
	public final String ALBUM_KEY = KEY_NAMES[0];
	public final String AUTHOR_KEY = KEY_NAMES[1];
	public final String DURATION_KEY = KEY_NAMES[2];
	public final String GENRE_KEY = KEY_NAMES[3];
	public final String TITLE_KEY = KEY_NAMES[4];
	public final String ENCODING_KEY = KEY_NAMES[5];
	public final String PICTURE_KEY = KEY_NAMES[6];
	public final String YEAR_KEY = KEY_NAMES[7];
 
    /**
     * These are separate fields but all equal the empty string, so a check such as the title
     * fallback in AudioTags, which compares with equals, matches any of them.
     */
    public final String EMPTY_1  = "";
    public final String EMPTY_2  = "";
    public final String EMPTY_3  = "";
    public final String EMPTY_4  = "";
    public final String EMPTY_5  = "";
    public final Long ZERO_DURATION = new Long(0);
    
    private static TagKeys INSTANCE = null;
   
    
    /**
     * Protected constructor to prevent external object creation.
     */
    protected TagKeys() {
        super(Arrays.asList(KEY_NAMES));
    }

    /**
     * Provide singleton instance of the class.
     * 
     * @return singleton instance
     */
    public synchronized static TagKeys getInstance() {
        // The method is synchronized, so the null check and creation run under one lock and only
        // one instance is built.
        if (null == INSTANCE) {
            INSTANCE = new TagKeys();
        }
        return INSTANCE;
    }

}
