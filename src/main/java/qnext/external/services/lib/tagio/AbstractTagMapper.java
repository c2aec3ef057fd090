package qnext.external.services.lib.tagio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.lib.external.util.text.TextUtil;

/**
 * Base class for mapping tag of audio files.
 * It does all necessary checks of the tag value and only allow
 * mapped values to pass to an initialized Map.
 */
public class AbstractTagMapper {
    
    /**
     * Maximal length of the field value. Longer values are truncated.
     */
    public static final int MAX_LENGTH = 128;
    
    private static final int KIND_NONE = 0;
    private static final int KIND_FIRST = 1;
    private static final int KIND_SECOND = 2;
    
    /** Singleton instance of TagKeys class */
    private static final TagKeys KEYS = TagKeys.getInstance();
    
    /** Table with default mappints. The table is common to
     *  several classes.
     */
    private static final Object[][] DEFAULT_MAPPINGS = {
        new Object[]{"album", KEYS.ALBUM_KEY, KEYS.EMPTY_1},
        new Object[]{"author", KEYS.AUTHOR_KEY, KEYS.EMPTY_2},
        new Object[]{"duration", KEYS.DURATION_KEY, KEYS.ZERO_DURATION},
        new Object[]{"title", KEYS.TITLE_KEY, KEYS.EMPTY_5}
    };

    
    /**
     * Maps each source property key to its ValueEntry (target tag name and default value). A later
     * addMapping with the same key replaces the earlier entry, so subclass tables can override
     * DEFAULT_MAPPINGS.
     */
    private Map mappings;
   
    /**
     * Mapper with only the default album, author, duration and title mappings.
     */
    protected AbstractTagMapper() {
        this(null);
    }
    
    /**
     * Each row of mapping needs at least three elements: source key, tag name and default value.
     * Rows are added after the defaults, so a row that reuses a default source key overrides it.
     */
    protected AbstractTagMapper(Object[][] mapping) {
        // Initial capacity is the sum of both table lengths, e.g. 4 defaults plus 3 subclass rows
        // gives 7.
        mappings = new HashMap(DEFAULT_MAPPINGS.length +
           ((null != mapping) ? mapping.length : 0));
        // Add default mappings
        addMappings(DEFAULT_MAPPINGS);
        // Add given mappings
        if (null != mapping) {
            addMappings(mapping);
        }
    }
    
    /** Add mapping from passed information table to
     *  the set of mappings stored in the inner Map.
     */
    protected final void addMappings(Object[][] mapping) {
        // mapping must not be null, and a row shorter than three elements throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mapping.length; i++) {
            addMapping(mapping[i][0], mapping[i][1], mapping[i][2]);
        }
    }

    /**
     * Add a mapping to the inner Map.
     * 
     * @param src source tag
     * @param dst destination tag
     * @param defVal default tag value
     */
    protected final void addMapping(Object src, Object dst, Object defVal) {
        mappings.put(src, new ValueEntry(dst, defVal));
    }
    
    /**
     * Copy the mapped properties into the tag map under their tag names.
     * 
     * @param props source properties, may be null
     * @param tags map receiving the tag values
     */
    public final void copyTags(Map props, Map tags) throws UnsupportedAudioFileException {    
        // Every mapping writes exactly one entry into tags, even when props is null or lacks the
        // key, so each mapped tag name ends up present. The value can still be null when the
        // default is null, as for the MPEG picture tag. Iteration follows HashMap order, so if a
        // validation throws, some tags may already have been written.
        for (Iterator it = mappings.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            ValueEntry pair = (ValueEntry) entry.getValue();
            // Fisrt we extract the value from the source Map and perform
            // necessary normalization (if it is a string)
            Object value = null;
            // props is null when readProperties found no property map, and then every tag gets its
            // default.
            if (null != props) {
                value = props.get(key);
            }
            // Normalization runs first so that blank text, turned into null here, also falls back
            // to the default in resolveValue.
            value = normalizeValue(key, value);
            // Then we check if the value is missed and substitute it
            // by the default value if it is not defined.
            value = resolveValue(key, value, pair.value);
            // Then we check proper conditions for the key and the value.
            value = validateValue(key, value);
            // And if all checks success the value is copied into
            // the created Map under the name, for the value
            // is mapped.
            tags.put(pair.tagName, value);
        }
    }
    
    /**
     * Normalize text value of the attribute. The method removes leading and trailing
     * whitespaces, normalizes the text and truncates it to MAX_LENGTH. Empty text
     * becomes null.
     * 
     * @param key property name of the mapping
     * @param value value to be checked and normalized
     * 
     * @return normalized value
     */
    protected Object normalizeValue(Object key, Object value) throws UnsupportedAudioFileException {
        // Non-string values such as Long durations pass through unchanged.
        if (value instanceof String) {
            String s = ((String) value).trim();
            s = TextUtil.normalize(s);
            
            int length = s.length();
            
            // Example: a 200-character title is cut to its first 128 characters, and
            // whitespace-only text becomes null.
            value = (length > 0) ?
                (length > MAX_LENGTH) ? s.substring(0, MAX_LENGTH) : s
                : null;
        }
        return value;
    }

    /**
     * Check if the value suits to the key constraints.
     * 
     * @param key property key name
     * @param value value to be checked
     * @return initial value
     */
    protected Object validateValue(Object key, Object value) throws UnsupportedAudioFileException {
        // Equal tag values from many files share one interned String instance.
        if (value instanceof String) {
            value = ((String) value).intern();
        } else if (value instanceof Long) {
            // Only the duration key is range-checked. A negative duration rejects the whole file,
            // while other Long values pass as they are.
            if (KEYS.DURATION_KEY.equals(key)) {
                Long duration = (Long) value;
                if (duration.longValue() < 0) {
                    throw new UnsupportedAudioFileException("Negative duration: " + value);
                }
            }
        }
        return value;
    }

    /**
     * Resolve the new value by the old value and the default value of the attribute.
     * In default implementation the value is taken from properties, if it is not defined
     * the default value is used to set the attribute.
     * 
     * @param key
     *            property key name
     * @param value
     *            value to be checked
     * @param defVal
     *            default property value
     */
    protected Object resolveValue(Object key, Object value, Object defVal) throws UnsupportedAudioFileException {
        // Only null triggers the default, and defVal itself may be null.
        if (null == value) {
            value = defVal;
        } else if (value instanceof String) {
            value = ((String) value).trim();
        }
        return value;
    }
  
    
    /**
     * Value entry in a mapping.
     */
    private static final class ValueEntry {
        /**
         * Tag name under which the value is stored in the result map.
         */
        private Object tagName;
        /**
         * Default used when the property is missing or blank.
         */
        private Object value;

        ValueEntry(Object tagName, Object value) {
            this.tagName = tagName;
            this.value = value;
        }
        
    }    
}
