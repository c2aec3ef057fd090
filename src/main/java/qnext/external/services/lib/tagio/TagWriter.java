/*
 * Writes a tag map back into an audio file, picking the writer by the map's encoding value:
 * MPEG-prefixed encodings use the ID3 path, OGG-prefixed ones the Vorbis comment path; any other
 * or null encoding, or a null or empty map, writes nothing.
 */
package qnext.external.services.lib.tagio;

import com.qnext.media.audio.file.mpeg1.ID3.ID3v2Exception;
import com.qnext.media.audio.file.mpeg1.ID3.MP3File;
import com.qnext.media.audio.file.vorbis.comment.VorbisComment;
import com.qnext.media.audio.file.vorbis.comment.VorbisCommentException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for writing audio file tags to files.
 */
public class TagWriter {

    /** Singleton instance of TagKeys class */
    private static final TagKeys KEYS = TagKeys.getInstance();
    
    public final static void writeTags(File txfile, Map newTags) throws ID3v2Exception, VorbisCommentException {
    
        if ( newTags == null || newTags.size() < 1 ) {
            return;
        }
        String encoding = (String) newTags.get(KEYS.ENCODING_KEY);
        // Null can be passed as the encoding attribute. In this case
        // the tags are ignored.
        if (null == encoding) {
            return;
        }
        // Prefix matching lets versioned values through; the Vorbis mapper stores "OGG" plus the
        // version, so version 1 gives "OGG1" and takes the Vorbis branch below.
        if (encoding.startsWith ("MPEG")) {
            writeMp3Tags (txfile, newTags);
            return;
        } else if (encoding.startsWith ("OGG")) {
        	writeVorbisTags (txfile, newTags);
        }
    }
    
    private final static void writeMp3Tags (File txfile, Map newTags) throws ID3v2Exception {
        int           i;
        String        key;
        
        try {
            MP3File mp3file = new MP3File (txfile);
            
            // Keys match case-insensitively; each recognised key picks a field index for
            // setTextProperty, and other keys such as duration or year are skipped.
            for ( Iterator it = newTags.keySet().iterator(); it.hasNext(); ) {
                key = (String) it.next();
                if ( key.equalsIgnoreCase(KEYS.AUTHOR_KEY)) {
                    i = 3; // Artist
                } else if ( key.equalsIgnoreCase(KEYS.ALBUM_KEY)) {
                    i = 0;
                } else if ( key.equalsIgnoreCase(KEYS.GENRE_KEY)) {
                    i = 1;
                } else if ( key.equalsIgnoreCase(KEYS.TITLE_KEY)) {
                    i = 2;
                } else {
                    // Non-standard tags are skipped
                    continue;
                }
                mp3file.setTextProperty (i, (String) newTags.get(key));
            }
            // Nothing is written until this single update after all properties are set; an
            // IOException is rethrown as an ID3v2Exception.
            mp3file.update ();
        } catch (IOException e) {
            throw new ID3v2Exception (11);
        }
    }
    
    private static void writeVorbisTags (File txfile, Map newTags) throws VorbisCommentException {
        VorbisComment ogg_vc = new VorbisComment(txfile);
        ogg_vc.update(newTags);
    }
}
