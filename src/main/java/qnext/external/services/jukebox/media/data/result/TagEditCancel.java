package qnext.external.services.jukebox.media.data.result;

import qnext.external.services.common.data.result.DataResult;

/**
 * Stops the tag edit under way.
 */
public class TagEditCancel extends DataResult {
}
