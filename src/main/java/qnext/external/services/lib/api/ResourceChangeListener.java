package qnext.external.services.lib.api;

import qnext.external.services.lib.common.BaseListener;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.media.MediaSong;

/**
 * Told of library records added (null, node), removed (id, null) and replaced (id, node).
 */
public interface ResourceChangeListener extends BaseListener
{
    void resourceChanged(MediaSong oldId, LibraryNode newNode);
}
