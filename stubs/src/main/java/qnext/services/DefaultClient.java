// Stand-in for the host's base of a service's client side. The host (here, the launcher in this
// package) sets the api, then calls these hooks; the defaults keep the panel and descriptor the
// client is shown with and do nothing else.
package qnext.services;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

public abstract class DefaultClient {
	protected ClientAPI api;
	protected JPanel component;
	protected PeerServiceDescriptor descriptor;

	public boolean initializeClient(BroadcastNode clientNode, JPanel panel, PeerServiceDescriptor descriptor) {
		this.component = panel;
		this.descriptor = descriptor;
		return null != api;
	}

	public void closeClient() {
	}

	public void threadInitialized(BroadcastNode peer, Object peerData) {
	}

	public void threadClosing(Object peerData) {
	}

	public void threadFailed(Object peerData) {
	}

	public void zoneActivate(boolean activate) {
	}

	public void attachingPeerClient(PeerClient newClient) {
	}

	public void detachingPeerClient(PeerClient oldClient) {
	}
}
