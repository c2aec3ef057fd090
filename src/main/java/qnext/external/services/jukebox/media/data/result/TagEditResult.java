package qnext.external.services.jukebox.media.data.result;

import qnext.external.services.common.data.result.DataResult;

/**
 * The outcome of a tag edit: whether writing a file failed, and whether no track changed.
 */
public class TagEditResult extends DataResult {

	private boolean failed;
	private boolean unchanged;

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isUnchanged() {
		return unchanged;
	}

	public void setUnchanged(boolean unchanged) {
		this.unchanged = unchanged;
	}
}
