// Stand-in for the host's base of a service's server side. The host (here, the launcher in this
// package) sets the api and the stored configuration strings, then calls these hooks; the defaults
// are what a service that does not override them gets: nothing served.
package qnext.services;

import com.qnext.service.resource.IService;

import java.net.Socket;

import qnext.client.http.HTTPConnect;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public abstract class DefaultServer {
	protected ServiceAPI api;
	protected String configurationData;
	protected String serverData;

	public abstract String getIdentification();

	public abstract String getVersion();

	public boolean initializeService(String args, String serverPath) {
		return null != api;
	}

	public void closeService() {
	}

	public void deleteService() {
	}

	public boolean parseData(BroadcastNode node, Object data) {
		return false;
	}

	public void threadAdded(BroadcastNode node, int zoneThreadID) {
	}

	public void threadRemoved(BroadcastNode node, int zoneThreadID) {
	}

	public String getContentSearchData() {
		return "";
	}

	public String getZoneName() {
		return api.getZoneName();
	}

	public boolean processPost(HTTPConnect io) {
		return false;
	}

	public boolean processGet(HTTPConnect io) {
		return false;
	}

	public boolean processResourceRequest(HTTPConnect io) {
		return false;
	}

	public boolean sendingResource(HTTPConnect io, String resourceName) {
		return true;
	}

	public void processChildConnection(HTTPConnect child, int port, Socket socket) {
	}

	public IService getResourceSession() {
		return null;
	}
}
