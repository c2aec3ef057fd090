package qnext.external.services.lib.data.resource;

import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Makes library resources from their sources (files, XML elements, maps, streams) and tells whether
 * a source still matches its resource.
 */
public interface ResourceProvider
{
    LibraryNode createRoot(Object data) throws ClassCastException;

    LibraryNode create(Object data) throws ResourceException, ClassCastException, InterruptedException;

    /**
     * 1 unchanged, 2 size or date changed, 3 type changed, 4 missing.
     */
    int checkState(LibraryNode node, Object data) throws ClassCastException;

    Object toTag(Object data);
}
