package qnext.external.services.lib.data.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.media.MediaSong;

/**
 * Gives the ids of new resources and reads the ids of stored ones.
 */
public interface MetadataParser
{
    MediaSong createRootSong();

    MediaSong createSong();

    MediaSong fromElement(Element element);

    MediaSong fromMap(Map map);

    MediaSong fromStream(DataInputStream stream) throws IOException;
}
