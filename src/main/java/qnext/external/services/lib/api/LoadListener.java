package qnext.external.services.lib.api;

import qnext.external.services.lib.common.BaseListener;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Told when a file of the library has been loaded.
 */
public interface LoadListener extends BaseListener
{
    void loaded(LibraryNode node, int status);
}
