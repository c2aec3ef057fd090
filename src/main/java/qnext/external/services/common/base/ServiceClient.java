package qnext.external.services.common.base;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.SkinWindow;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.ServiceFlags;
import qnext.external.services.common.ThreadMonitor;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurationProvider;
import qnext.external.services.common.config.DefaultServiceConfiguration;
import qnext.external.services.common.config.ServiceConfiguration;
import qnext.external.services.common.monitoring.service.ServiceMonitor;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * ServiceClient is the base class for client-side services. It acts as the
 * ClientFactory of its own ClientManager, which keeps one KBaseClient per
 * peer thread, and manages the configuration of the service.
 */
public abstract class ServiceClient extends DefaultClient 
			implements ClientFactory, ServiceConfigurable, ConfigurationProvider {

	/**
	 * Both constructors of ClientManager are reached through this class acting as its factory
	 * (clientManager passes this).
	 */
	protected static final boolean DEBUG = false;

	protected ClientManager clientManager = null;
	
	protected int threadId;
	protected ServiceConfiguration configuration;

	/**
	 * Set at the start of closeClient so that parseData stops forwarding while teardown runs.
	 */
	private boolean closing;

	/**
	 * <big><b>getIdentification</b> returns the identification string of
	 * the service.</big>
	 * <p>
	 * 
	 * @return the identification, or null on error
	 * 
	 * @see #getVersion
	 */
	public String getIdentification() {
		String result = null;
		try {
			// Any failure, including one from getConstant, is logged and turned into a null
			// result.
			result = getConstant().getIdentification();
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
		}
		return (result);
	}

	/**
	 * <big><b>getVersion</b> gets the version of this service.</big>
	 * <p>
	 * 
	 * @return version of the service
	 * 
	 * @see #getIdentification
	 */
	public String getVersion() {
		String result = null;
		try {
			result = getConstant().getVersion();
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
		}
		return (result);
	}

	protected void initConfiguration() {

		// An existing configuration is reused and only reloaded.
		if (null == this.configuration) {
			DefaultServiceConfiguration newConfig = null;
			try {
				// In case of exception, we assign null to configuration
				newConfig = new DefaultServiceConfiguration(this,
						getClientServerConfigParams(),
						getCookieConfigParams());
			} catch (Throwable e) {
				// If there is an exception, display the exception and set the
				// configuration as null
				e.printStackTrace();
				newConfig = null;
			}
			this.configuration = newConfig;
		}

		this.configuration.load();
	}

	protected void saveConfiguration() {
		this.configuration.save();
	}

	/**
	 * Initializes the client: loads the configuration, creates the
	 * ClientManager and the client of the local peer.
	 * 
	 * @param peer
	 *            that represents the local user.
	 * @param panel
	 *            which is the contentPane of the service instance
	 * @param descriptor
	 *            for the client service.
	 * @return true if the initialization succeeded.
	 */
	@Override
	public boolean initializeClient(BroadcastNode peer, JPanel panel,
			PeerServiceDescriptor descriptor) {
		// Counted before super.initializeClient, so the thread is counted even when initialization
		// fails. closeClient's threadStopped balances it.
		if (true == usesSharedResources()) {
			ThreadMonitor.threadStarted();
		}

		this.closing = false;

		boolean result = super.initializeClient(peer, panel, descriptor);

		// -1 if the peer has no active thread. isOwnerThread compares against this value.
		this.threadId = ClientManager.getActiveThreadID(this.api, peer);

		if (true == result) {
			qnext.external.services.common.gui.skin.SkinUtils.initializeSkinApi(this.api);
			// Create configuration before any peer configuration can occur
			initConfiguration();

			// This object is passed as the factory, so new clients come from newClientObject of
			// the subclass.
			this.clientManager = new ClientManager(this.api, this);
			boolean isLeader = isAutoConnect();
			KBaseClient client = this.clientManager.getOrCreateClient(isLeader,
					peer, this);
			if (client != null) {
				int maxCons = getConstant().getMaxConnections();
				// This adds states for the extra connections beyond the first. For example,
				// maxCons 3 gives "connection2" and "connection3", and maxCons 1 or less adds
				// none.
				for (int i = 0; i < (maxCons - 1); i++) {
					client.processState("connection" + (i + 2));
				}
			} else {
				int threadId = ClientManager.getActiveThreadID(this.api, peer);
				DebugLog.log("Cannot find the user with ID " + threadId,
						DebugLog.Level.ERROR, false);
			}
		}

		if (true == result) {
			if (ServiceFlags.MONITOR_ENABLED) {
				ServiceMonitor monitor = ServiceMonitor.getInstance();
				if (null != monitor) {
					monitor.addClient(this);
				}
			}
		}

		return (result);
	}

	public boolean isOwnerThread() {
		int thisThreadId = this.api.getClientThreadID();
		return (thisThreadId == this.threadId);
	}

	@Override
	public void closeClient() {
		// Set before anything is torn down so that incoming data is ignored during closing.
		this.closing = true;

		// Save configuration as soon as the client is closed
		saveConfiguration();

		super.closeClient();

		// This releases the ClientManager's tracked resource and disposes every peer client.
		this.clientManager.closeAll();

		if (true == usesSharedResources()) {
			ThreadMonitor.threadStopped();
		}

		if (ServiceFlags.MONITOR_ENABLED) {
			ServiceMonitor monitor = ServiceMonitor.getInstance();
			if (null != monitor) {
				monitor.removeClient(this);
			}
		}
	}

	/**
	 * If the client is closing, dispatch attempts return true without
	 * forwarding to the appropriate connection. Otherwise, it forward the
	 * notification to the appropriate connection similarly to the
	 * ClientManager.parseNodeData method.
	 * 
	 * @param peer
	 *            node that generated the message
	 * @param nodeData
	 *            to dispatch for this client.
	 * @return true if this dispatch occurred without error.
	 */
	public boolean parseData(BroadcastNode peer, Object nodeData) {

		// While closing, data is reported as handled without being forwarded.
		if (true == this.closing) {
			return (true);
		}

		boolean result = true;

		try {
			KBaseClient sender = this.clientManager.findClient(peer);
			// A missing client only logs, and result stays true. If dispatch throws, result also
			// stays true.
			if (null != sender) {
				result = sender.dispatchNodeData(peer, nodeData);

			} else {
				int threadId = ClientManager.getActiveThreadID(this.api, peer);
				DebugLog.log("Cannot find the user with ID " + threadId,
						DebugLog.Level.ERROR, true);
			}
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
		}

		return (result);
	}

	/**
	 * Called when a thread with a peer is initialized; creates the client
	 * for that peer if it does not exist yet.
	 * 
	 * @param peer
	 *            BroadcastNode that represents the information about the remote
	 *            user of this thread.
	 * @param peerData
	 *            is network-specific data associated with this thread.
	 */
	@Override
	public void threadInitialized(BroadcastNode peer, Object peerData) {
		if (true == usesSharedResources()) {
			ThreadMonitor.threadStarted();
		}

		super.threadInitialized(peer, peerData);
		boolean isLeader = isAutoConnect();
		// The local ID is not involved here, so a remote peer's client is a leader only if the
		// constants enable auto-connect.
		this.clientManager.getOrCreateClient(isLeader, peer, this);
	}

	/**
	 * Announces the closing of this thread.
	 * 
	 * @param peerData
	 *            data of the thread that is closing.
	 */
	@Override
	public void threadClosing(Object peerData) {
		super.threadClosing(peerData);
		// Balances the threadStarted in threadInitialized.
		if (true == usesSharedResources()) {
			ThreadMonitor.threadStopped();
		}
	}

	/**
	 * Calls super.threadFailed and then updates the thread monitor.
	 * 
	 * @param peerData
	 *            network data for the peer which failed.
	 */
	@Override
	public void threadFailed(Object peerData) {
		super.threadFailed(peerData);
		// A failed thread is also counted as stopped, just like a closed one.
		if (true == usesSharedResources()) {
			ThreadMonitor.threadStopped();
		}
	}

	public boolean isAutoConnect() {
		boolean result;
		// The owner thread is never the leader, whatever the constants say.
		if (true == isOwnerThread()) {
			result = false;
		} else {
			result = this.getConstant().isAutoConnect();
		}
		return (result);
	}

	@Override
	public void zoneActivate(boolean activate) {
		super.zoneActivate(activate);
	}

	@Override
	public void attachingPeerClient(PeerClient newClient) {
		super.attachingPeerClient(newClient);
	}

	@Override
	public void detachingPeerClient(PeerClient oldClient) {
		super.detachingPeerClient(oldClient);
	}

	public void initializeSearchCriteria() {
		String searchParam = this.getSearchParam();
		// A missing or empty "search" parameter means performSearch is never called.
		if (null == searchParam) {
			return;
		}

		this.performSearch(searchParam);
	}

	public String getSearchParam() {
		if (null == this.api)
			return null;

		String result = this.api.getParam("search");

		if ((null != result) && (0 != result.length())) {
			return (result);

		} else {
			return (null);
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @param searchParam
	 *            the search parameter
	 * 
	 */
	protected static final void initSearch(String searchParam) {
	}

	/*
	 * Performs the search with the given parameter. It will usually be
	 * specific for the code base and should be overriden at that level.
	 */
	protected void performSearch(String searchParam) {
	}

	/**
	 * Returns the constants of the service.
	 */
	public abstract ServiceConstants getConstant();

	/**
	 * Method that needs to be implemented with the applicable server
	 * configurations for the subclasses
	 */
	protected abstract ConfigParams getClientServerConfigParams();

	/**
	 * Method that needs to be implemented with the applicable cookie
	 * configurations for the subclasses
	 */
	protected abstract ConfigParams getCookieConfigParams();

	public JPanel getPanel() {
		return (this.component);
	}

	public PeerServiceDescriptor getDescriptor() {
		return (this.descriptor);
	}

	public ClientAPI getAPI() {
		return (this.api);
	}

	public ServiceConfiguration getConfiguration() {
		return this.configuration;
	}

	public void setConfigurationData(String data) {
		// This value is not settable here. The call always throws.
		throw new IllegalStateException();
	}

	public String getConfigurationData() {
		return getDescriptor().getData();
	}

	public void setServerData(String data) {
		throw new IllegalStateException();
	}

	public String getServerData() {
		throw new IllegalStateException();
	}

	public void setUnsupported(String data) {
		// A SecurityException is ignored, so the data is silently not stored.
		try {
			this.api.setInstanceData(getDescriptor(), data);
		} catch (SecurityException e) {
		}
	}

	public String getUnsupported() {
		try {
			// Returns null when access is denied.
			return ((String) this.api.getInstanceData(getDescriptor()));
		} catch (SecurityException e) {
		}

		return null;
	}

	public void storeInstanceData(String key, Object data, boolean convertTo) {
		this.api.setInstanceData(key, data, convertTo);
	}

	public Object loadInstanceData(String key) {
		return this.api.getInstanceData(key);
	}

	public Dimension getMinimumSize() {
		return getConstant().getMinimumSize();
	}

	public String getName() {
		return getConstant().getText(2);
	}

	public String getZoneName() {
		return this.api.getZoneName();
	}

	/*
	 * Get the error page URL.
	 */
	static public URL getErrorPageURL(BaseAPI api)
			throws MalformedURLException {
		String basePath = api.getBasePath();
		// basePath is concatenated directly, so it must end with a path separator.
		String fileName = basePath + "errors/" + "0013" + ".htm";
		File errorFile = new File(fileName);
		URL result = errorFile.toURL();
		return (result);
	}

	/*
	 * Shows the page at the URL in the panel, on the event dispatch thread.
	 */
	static public void renderPage(final JPanel callingComponent,
			final SkinAPI skinApi, final URL url) {
		// Off the event dispatch thread, the same method is re-run on it through invokeAndWait.
		// The caller blocks until rendering is done, and exceptions are only printed.
		if (false == SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							ServiceClient.renderPage(callingComponent,
									skinApi, url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		InstanceScrollPane scrollableComponent = (InstanceScrollPane) skinApi
				.getUtility().createTemplateTextEdit(true, true);
		InstanceTextPane component = (InstanceTextPane) (Object) scrollableComponent
				.getViewport().getView();
		scrollableComponent.setBorder(null);
		component.setContentType("text/html");
		component.setEditable(false);
		component.setBorder(null);
		try {
			component.setPage(url);
		} catch (Exception e) {
			// If the page cannot be loaded, a fixed message is shown instead of failing.
			component.setText("<html><body>Service not configured</body></html>");
		}

		callingComponent.removeAll();
		// A null layout lets the skin bounds below decide placement. They fill the parent: x 0, y
		// 0, parent width and height.
		callingComponent.setLayout(null);
		ComponentBounds bounds = scrollableComponent
				.getComponentBounds();
		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("Parent.Width");
		bounds.setHeight("Parent.Height");
		scrollableComponent.getFrameComponent().setSkinBounded(true);
		callingComponent.add(scrollableComponent);

		// Existing children were removed above, so the skin layout must be recomputed for the new
		// component.
		SkinWindow.getSkinFrame(callingComponent).getSkinContentPane().resizeComponents();
	}

	/**
	 * Services that should use the thread monitor return true.
	 * 
	 * @return true if the thread monitoring functions are to be used.
	 */

	protected boolean usesSharedResources() {
		// When true, every thread start and stop in this class updates ThreadMonitor.
		return (true);
	}

}
