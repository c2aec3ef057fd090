package qnext.external.services.jukebox.media.data.result;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.result.DataResult;

/**
 * The id a track has in the library after its file was re-tagged and read again.
 */
public class IdChangeResult extends DataResult {

	private Duid oldId;
	private Duid newId;

	public Duid getOldId() {
		return oldId;
	}

	public void setOldId(Duid oldId) {
		this.oldId = oldId;
	}

	public Duid getNewId() {
		return newId;
	}

	public void setNewId(Duid newId) {
		this.newId = newId;
	}
}
