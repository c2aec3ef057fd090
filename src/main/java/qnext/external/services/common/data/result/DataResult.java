package qnext.external.services.common.data.result;

import qnext.external.services.common.data.node.VersionedItem;

/**
 * A result delivered to whoever asked for it, about an item.
 */
public class DataResult {

	/**
	 * Takes the results about items.
	 */
	public interface Listener {
		void applyUpdate(VersionedItem item, DataResult value);
	}

	private boolean successful = true;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
