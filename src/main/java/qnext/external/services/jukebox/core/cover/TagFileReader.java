package qnext.external.services.jukebox.core.cover;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Reads the cover picture kept in the tags of an audio file.
 */
public final class TagFileReader
{
    private TagFileReader()
    {
    }

    /**
     * The bytes of the file's first picture, or null.
     */
    public static Object readCover(File file)
    {
        try
        {
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork artwork = null == tag ? null : tag.getFirstArtwork();
            return null == artwork ? null : artwork.getBinaryData();
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
