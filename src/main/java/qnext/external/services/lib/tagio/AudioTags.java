package qnext.external.services.lib.tagio;

import com.qnext.media.audio.AudioSystemFactory;
import com.qnext.media.audio.IAudioSystem;
import com.qnext.media.audio.codecs.sampled.file.aiff.AiffEncoding;
import com.qnext.media.audio.codecs.sampled.file.au.AuEncoding;
import com.qnext.media.audio.codecs.sampled.file.jorbis.VorbisEncoding;
import com.qnext.media.audio.codecs.sampled.file.mpeg.MpegEncoding;
import com.qnext.media.audio.codecs.sampled.file.smart.SmartEncoding;
import com.qnext.media.audio.codecs.sampled.file.wave.WaveEncoding;
import com.qnext.media.audio.codecs.share.sampled.file.TAudioFileFormat;

import qnext.external.services.develop.diagnostics.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Factory class for configuring a tag mappers for audio files.
 */

public class AudioTags {    
    private static final boolean DEFAULT_FLAG_A = false;
    private static final boolean DEFAULT_FLAG_B = false;
    
    // AudioSystem instance
    private static final IAudioSystem AUDIO_SYSTEM = AudioSystemFactory.getDefault();
    // Attribute mapped to title attribute. 
    // It is set to the file name, if the attribute isn't set
    private static final Object TITLE_KEY = TagKeys.getInstance().TITLE_KEY;
    // Empty attribute value
    private static final Object EMPTY_VALUE = TagKeys.getInstance().EMPTY_3;
    // No mapping table
    private static final Object[][] NO_MAPPINGS = (Object[][])null;
    // Cache of "properties" methods by audio file format class
    private static final Map METHOD_CACHE = new HashMap();
    
    /**
     * Detect a format of the passed audio format.
     * 
     * @param audioFormat
     *            audio format
     * @return format type of the passed audio format
     */
    public static AudioFormatType detectFormat(AudioFormat audioFormat) {
        AudioFormat.Encoding encoding = audioFormat.getEncoding();
    
        // Checks run in this order and the first match wins. A Smart encoding that is neither AAC
        // nor WMA falls through to UNKNOWN.
        if (MpegEncoding.isMPEG(encoding)) {
            return AudioFormatType.MPEG;
        } else if (VorbisEncoding.isVORBIS(encoding)) {
            return AudioFormatType.OGG;
        } else if (WaveEncoding.isWAVE(encoding)) {
            return AudioFormatType.WAVE;
        } else if (AuEncoding.isAU(encoding)) {
            return AudioFormatType.AU;
        } else if (AiffEncoding.isAIFF(encoding)) {
            return AudioFormatType.AIFF;
        } else if (SmartEncoding.isSmart(encoding)) {
            if (SmartEncoding.isAAC(encoding)) {
                return AudioFormatType.AAC;
            } else if (SmartEncoding.isWMA(encoding)) {
                return AudioFormatType.WMA;
            }
        }
        // Only logged here; readTagsWith turns UNKNOWN into an UnsupportedAudioFileException.
        DebugLog.log("Unknown audio format: " + audioFormat, DebugLog.Level.WARN , DEFAULT_FLAG_B);
        return AudioFormatType.UNKNOWN;
    }


    /**
     * Read tags from the passed audio file and initializes the given map with the
     * tag values. The method verifies the validity of the tags, corrects
     * them, if possible, and only allow to present valid values in the resulting
     * map.<br>
     * <br>
     * The following tags wiil be accepted in the tag map:<br>
     * <ol>
     * <li>Album</li>
     * <li>Author</li>
     * <li>Duration</li>
     * <li>Genre</li>
     * <li>Title</li>
     * <ol>
     * 
     * @param file
     *            audio file to be processed
     * 
     * @param tagMap a map where resulting values will be stored
     */
    public static void readTags(File file, Map tagMap) 
        throws UnsupportedAudioFileException, IOException {
        // A null mapper makes readTagsWith choose one from the detected format.
        readTagsWith(file, tagMap, null);
    }
    
    /**
     * Read tags from the passed audio file and initializes the given map with the
     * tag values. The method verifies the validity of the tags, corrects
     * them, if possible, and only allow to present valid values in the resulting
     * map.<br>
     * <br>
     * The following tags wiil be accepted in the tag map:<br>
     * <ol>
     * <li>Album</li>
     * <li>Author</li>
     * <li>Duration</li>
     * <li>Genre</li>
     * <li>Title</li>
     * <ol>
     * 
     * The specified tag mapper is used to read the files tags.
     * 
     * 
     * @param file
     *            audio file to be processed
     * 
     * @param tagMap a map where resulting values will be stored
     * @param tagMapper specified tag mapper
     */
    public static void readTagsWith(File file, Map tagMap, AbstractTagMapper tagMapper) 
        throws UnsupportedAudioFileException, IOException {
        // Retrieve audio file format object
        AudioFileFormat aff = getAudioFileFormat(file);
        // Get audio format 
        AudioFormat baseFormat = aff.getFormat();
        // Detect the type of the format
        AudioFormatType formatType = detectFormat(baseFormat);
        
        // Rejected before any properties are read, so unknown formats never reach mapperFor.
        if (formatType.equals(AudioFormatType.UNKNOWN)) {
            // We support only a few convertions
            throw new UnsupportedAudioFileException("Not recognized format format: " + baseFormat);
        }
        // Read the tags found in a file
        Map fileTags = readProperties(aff);
        // Define tagMapper is not explicitly specified
        if (null == tagMapper) {
            // An explicitly passed mapper is used as given, even if it does not match the detected
            // format.
            tagMapper = mapperFor(formatType);
        }
                
        // Now we copy the tags to our map
        tagMapper.copyTags(fileTags, tagMap);               
        // The title is the only necessary tag, because we need to display it. If it is
        // not set, we set it as a file name
        if (tagMap.get(TITLE_KEY).equals(EMPTY_VALUE)) {
            // copyTags always writes a title entry, so the lookup above finds a value. When that
            // value is the empty value, the file name, extension included, becomes the title.
            tagMap.put(TITLE_KEY, file.getName());
        }
    }
    
    /**
     * Looks up a public no-argument properties() method by reflection for formats other than
     * TAudioFileFormat. Returns null when the class has no such method.
     */
    private static Method findPropertiesMethod(AudioFileFormat audioFormat) {
        Method result = null;
        try {
            Class audioFormatClass = audioFormat.getClass();
            // We use synchronization to prevent collisions, when
            // several thread would simultaneously complete the operation.
            synchronized(METHOD_CACHE) {
                // Lookup and put happen under one lock, so concurrent callers reuse one cached
                // Method per class. Failed lookups are not cached and are retried on every call.
                if (null == (result = (Method)METHOD_CACHE.get(audioFormatClass))) {
                   // A null parameter-type array means the method takes no parameters.
                   result = (Method)audioFormatClass.getMethod("properties", null);
                   METHOD_CACHE.put(audioFormatClass, result);
                }
            }
        } catch (NoSuchMethodException e) {
            DebugLog.logExceptionWithLevel(e,DebugLog.Level.WARN );
        }
        return result;
    }
    
    /**
     * Returns null when the properties call fails, and copyTags then fills every tag with its
     * default.
     */
    private static Map readProperties(AudioFileFormat aff) throws UnsupportedAudioFileException {
        Map result = null;
        // For all known formats we should use known method
        if (aff instanceof TAudioFileFormat) {
            result = (Map)((TAudioFileFormat)aff).properties();
        } else {
            Method mpm = null;
            try {
                mpm = findPropertiesMethod(aff);
                if (null != mpm) {
                    result = (Map)mpm.invoke(aff, null);
                } else {
                    // Thrown only when no properties method exists. Invocation failures are logged
                    // and yield null instead.
                    throw new UnsupportedAudioFileException("Unsupported format: " + aff);
                }
            } catch (InvocationTargetException e1) {
                DebugLog.logExceptionWithLevel(e1,DebugLog.Level.ERROR );
            } catch (IllegalAccessException e2) {
                DebugLog.logExceptionWithLevel(e2,DebugLog.Level.ERROR );
            }
        }
        if (null == result) {
            DebugLog.log("List with properties is empty: " + aff,DebugLog.Level.ERROR , DEFAULT_FLAG_B);
        }
        
        return result;        
    }
    
    /**
     * AAC and WMA files share the WMA mapper.
     */
    private static AbstractTagMapper mapperFor(AudioFormatType formatType) throws UnsupportedAudioFileException {
        AbstractTagMapper result = null;
        // Configure a mapper for the given format
        if (formatType.equals(AudioFormatType.MPEG)) {
            result = Mp3TagMapper.getInstance();
        } else if (formatType.equals(AudioFormatType.OGG)) {
            result = VorbisTagMapper.getInstance();
        } else if (formatType.equals(AudioFormatType.WAVE)) {
            result = PcmTagMapper.forEncoding("WAVE");
        } else if (formatType.equals(AudioFormatType.AU)) {
            result = PcmTagMapper.forEncoding("AU");
        } else if (formatType.equals(AudioFormatType.AIFF)) {
            result = PcmTagMapper.forEncoding("AIFF");
        } else if (formatType.equals(AudioFormatType.AAC)) {
        	result = WmaTagMapper.getInstance();
        } else if (formatType.equals(AudioFormatType.WMA)) {
        	result = WmaTagMapper.getInstance();
        } else {
            throw new UnsupportedAudioFileException("Invalid audio format: " + formatType);
        } 
        return result;
    }
    
    /**
     * Retrieve audio file format for the given audio file.
     * 
     * @param file audio file
     * @return audio file format of the file
     */
    private static AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
        // Directories and missing paths are rejected before the audio system is asked.
        if (false == file.isFile()) {
            throw new IllegalArgumentException("Item should be a file: " + file.getPath());
        }
        return AUDIO_SYSTEM.getAudioFileFormat(file);  
    }
    
}
