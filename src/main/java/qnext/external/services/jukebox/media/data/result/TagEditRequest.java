package qnext.external.services.jukebox.media.data.result;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.result.DataResult;

/**
 * Asks to write tags into the files of tracks: the values are title, author, album and genre, in this
 * order, null for one left as it is. The listener is told of the new ids and of the outcome.
 */
public class TagEditRequest extends DataResult {

	private final Duid[] ids;
	private final String[] values;
	private final DataResult.Listener listener;

	public TagEditRequest(Duid[] ids, String[] values, DataResult.Listener listener) {
		this.ids = ids;
		this.values = values;
		this.listener = listener;
	}

	public Duid[] getIds() {
		return ids;
	}

	public String[] getValues() {
		return values;
	}

	public DataResult.Listener getListener() {
		return listener;
	}
}
