package qnext.external.services.common.data.request;

import java.util.Map;

/**
 * Asks the server to send the file of an item to the client: into the folder of the remote name (the
 * destination as the sender names it), with the transfer's options.
 */
public class TransferRequest {

	private String remoteName;
	private Map options;

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public Map getOptions() {
		return options;
	}

	public void setOptions(Map options) {
		this.options = options;
	}
}
