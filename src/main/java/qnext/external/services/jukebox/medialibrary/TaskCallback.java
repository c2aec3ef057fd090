package qnext.external.services.jukebox.medialibrary;

import qnext.external.services.lib.common.BaseListener;

/**
 * Completion callback handed to scheduled media library tasks.
 */
public interface TaskCallback extends BaseListener {
	/**
	 * Called when a media library task is completed.
	 * 
	 * @param res - true on successful completion, false on cancellation or exception.
	 */
	void onComplete(boolean res);
}
