package qnext.external.services.jukebox.media.data.result;

import java.util.Map;

import qnext.external.services.common.data.result.DataResult;

/**
 * Updates a peer sends for its session: values by name.
 */
public class UpdateResult extends DataResult {

	private final Map updates;

	public UpdateResult(Map updates) {
		this.updates = updates;
	}

	public Map getUpdates() {
		return updates;
	}
}
