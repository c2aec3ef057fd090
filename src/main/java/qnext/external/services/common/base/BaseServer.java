package qnext.external.services.common.base;

import com.qnext.service.resource.IService;

import java.net.Socket;
import java.util.Date;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.ServiceFlags;
import qnext.external.services.common.ThreadMonitor;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurationProvider;
import qnext.external.services.common.config.DefaultServiceConfiguration;
import qnext.external.services.common.config.ServiceConfiguration;
import qnext.external.services.common.monitoring.service.ServiceMonitor;
import qnext.external.services.common.http.HttpServer;
import qnext.external.services.common.http.RequestContext;
import qnext.external.services.common.http.ResponseSender;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * Server side base of a service.
 * It manages the clients connected to the service, the service configuration and the HTTP requests.
 * <p/>
 */
public abstract  class  BaseServer
		extends DefaultServer
		implements ClientFactory, ServiceConfigurable, ConfigurationProvider
{
	
	protected static final boolean 			DEBUG_MODE = false;
	
	// The container holding all clients connected to this service
	protected ClientManager 				sessionManager = null;
	
	protected ServiceConfiguration 			configuration;

	private HttpServer 		httpServer;
	private long			lastRequestTime	= 0;
	private static final long IDLE_TIMEOUT_MS	= 15 * 60 * 1000;	// 15 minutes
	
	
	/**
	 * Retrieve identification of this server class.
	 * 
	 * @return String  the identification string, or null on failure
	 */
	@Override
	public String getIdentification()
	{

		String retVal = null;
		
		// Any Throwable from the constants is logged, so callers must expect null.
		try {

			retVal = getConstant().getServerIdentification();

		} catch (Throwable th) {
			
			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

	/**
	 * Retrieve the string containing version information for this server class.
	 *  
	 * @return String  the version information, or null on failure
	 */
	@Override
	public String getVersion() {
		
		String retVal = null;

		try {
			
			retVal = getConstant().getServerVersion();

		} catch (Throwable th) {
			
			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

    protected void initConfiguration()
    {
        // Created at most once; a creation failure leaves it null and skips initialize. An
        // existing configuration is re-initialized on every call.
        if (null == configuration)
        {
            try
            { configuration = new DefaultServiceConfiguration(this, getClientServerConfigParams(), getServerConfigParams()); }
            catch (Throwable th)
            {
            	DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);

            	configuration = null; }
        }

        if (null != configuration) configuration.initialize();
        
    }

	/**
	 * Retrieve the identification of the client side wrapper.
	 * 
	 * @return String  the identification string, or null on failure
	 */
	public String getClientIdentification()
	{
		String retVal = null;
		
		try {

			retVal = getConstant().getClientIdentification();

		} catch (Throwable th) {

			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

	/**
	 * Retrieve the string containing version information for the client side wrapper.
	 * 
	 * @return String  the version information, or null on failure
	 */
	public String getClientVersion()
	{
		String retVal = null;
		
		try {

			retVal = getConstant().getClientVersion();

		} catch (Throwable th) {

			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

	/**
	 * Retrieve identification of the configuration class.
	 * 
	 * @return String  the identification string for the configuration, or null on failure
	 */
	public String getConfigurationIdentification()
	{
		String retVal = null;

		try {

			retVal = getConstant().getConfigurationIdentification();

		} catch (Throwable th) {

			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

	/**
	 * Retrieve the string containing version information for the configuration class.
	 *  
	 * @return String  the version information for the configuration, or null on failure
	 */
	public String getConfigurationVersion()
	{
		String retVal = null;
		
		try {

			retVal = getConstant().getConfigurationVersion();

		} catch (Throwable th) {

			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		return retVal;
	}

	/**
	 * @return Icon the icon of the configuration.
	 */
	public final Icon getConfigurationIcon() { return loadIcon(1); }

	/**
	 * @return Icon the icon representing this service in the wizard.
	 */
	public final Icon getWizardIcon() { return loadIcon(2); }
	
	/**
	 * @return Icon the icon representing a zone of this service in contact lists.
	 */
	public final Icon getContactIcon() { return loadIcon(3); }
	
	/**
	 * Internal method to load icons.
	 * 
	 * @param index index of an icon to be loaded in constant definition.
	 * @return Icon loaded icon
	 */
	private final Icon loadIcon(int index) { return getConstant().getIcon(getClass(), index); }

	/**
	 * Initializes the configuration and the client manager, and registers the service on the service monitor when enabled.
	 * 
	 * @return boolean  true if initialization was carried out without errors
	 */
	@Override
	public boolean  initializeService(String args, String server_path) 
	{
		// Configuration and client manager are built only after base initialization succeeds. On
		// failure sessionManager stays null.
		boolean retVal = super.initializeService(args, server_path);

		if (true == retVal)
		{
			//
			// Initialize Configuration class
			//
			initConfiguration();

			//
			// Create The client manager
			//
			sessionManager = new ClientManager(api, this);
		}

		// Registration happens only after successful initialization, and getInstance may return
		// null.
		if ((true == retVal) && (true == ServiceFlags.monitoringEnabled))
		{
			ServiceMonitor monitor = ServiceMonitor.getInstance();

			if (null != monitor)
			{
				monitor.register(this);
			}
		}

		return retVal;
	}

	@Override
	public void closeService() {
		try {
    		// Base close runs first. An exception here skips the monitor unregistration and the
    		// httpServer reset; it is only logged.
    		super.closeService();

			if (true == ServiceFlags.monitoringEnabled) {
				ServiceMonitor monitor = ServiceMonitor.getInstance();
				if (null != monitor) monitor.unregister(this);
			}

			// Dropping the server makes the next getHttpServer call build a new one.
			this.httpServer	= null;
    	} catch (Exception e) {
    		DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
    	}

	}

	
    /**
     * Passes the data received from a broadcast node to the client manager.
     * <p/>  
     * 
     * @param node A broadcast node from which the notification arrived
     * @param data The object passed in the notification from the broadcast node.
     * @return always true
     */
	@Override
	public boolean parseData(BroadcastNode node, Object data)
    {
        // The result is always true. Client manager failures are only logged.
        try { sessionManager.parseNodeData(node, data); }
        catch (Exception e) { DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR); }
        
        return true;
	}

    //========================================================================
    // Thread monitoring
    //========================================================================
    
    @Override
	public void threadAdded(BroadcastNode node, int zoneThreadID) {
    	
    	// The thread is counted before any add logic, and threadRemoved always records the finish,
    	// so the start/finish calls stay paired even when adding fails.
    	if (true == isProfiling()) ThreadMonitor.threadStarted();

		try {

			super.threadAdded(node, zoneThreadID);

			boolean isContentShare;

			// The server's own thread never gets a content-shared client. Other threads follow the
			// service constant.
			if (true == isServerThread(node)) {

				isContentShare = false;

			} else isContentShare = getConstant().isContentShared();

			sessionManager.getOrCreateClient(isContentShare, node, this );

		} catch (Exception e) {
			
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
		}

	}

	@Override
	public void threadRemoved(BroadcastNode node, int zoneThreadID) {

		try { sessionManager.getPeerConnection(node); super.threadRemoved(node, zoneThreadID); }
		catch (Exception e) { DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);	}

		
    	// Kept outside the try so the finished count is recorded even when removal throws.
    	if (true == isProfiling()) ThreadMonitor.threadFinished();
		
	}
	

    /**
     * A node runs on the server thread when its active thread id equals the server thread id.
     */
    public boolean isServerThread(BroadcastNode node) {
		
    	int serverId   	= api.getServerThreadID();
		int activeId	= api.getActiveThreadID(node);
		
		return (activeId == serverId);	
	}
		
    
	@Override
	public  String getContentSearchData() {
		return super.getContentSearchData();
	}

	
    
    /**
     * Diagnostics hook. Does nothing by default.
     * <p/>
     * @param message A diagnostics message.
     */
	protected static final void logMessage(String message) { 
	}
	
	/**
	 * Retrieves the name of this service.
	 * <p/>
	 * @return String  The name of the service
	 */
	public String getName() { return getConstant().getText(3); }

	/**
	 * Retrieves the configuration of this service.
	 * <p/>
	 * @return ServiceConfiguration The configuration for a service
	 */
	public ServiceConfiguration getConfiguration() { return configuration; }

	/**
	 * This method returns service constants, that define various service properties.
	 * <p/>
	 * @return ServiceConstants Service constants declared as object derived from ServiceConstants class.
	 * 
	 * @see ServiceConstants
	 */
	public abstract ServiceConstants getConstant();

	protected abstract ConfigParams getClientServerConfigParams();

	protected abstract ConfigParams getServerConfigParams();

	/**
	 * Not supported on the server side.
	 */
	public void setConfigurationData(String data) { throw new IllegalStateException(); }

    /**
     * Retrieves configuration data for this service.
     * <p/>
     * @return String  The configuration data
     */
    public String getConfigurationData() { return configurationData; }

    /**
     * Not supported on the server side.
     */
	public void setServerData(String data) { throw new IllegalStateException();	}

	
    /**
     * Retrieves the server side configuration data.
     * <p/>
     * @return String  The server data
     */
    public String getServerData() { return serverData; }

	
	/**
	 * The server side never supports this; it always throws.
	 */
	public void setUnsupported(String unsupported){ throw new IllegalStateException(); }

    public String getUnsupported(){ throw new IllegalStateException(); }
	
	public ServiceAPI getServiceAPI() {return api;}
	
	// Instance data storage -------------------------------------------------------------------------------------------------
	
	/**
	 * Store a variable of this service instance.
	 * <p/>
	 * @param key  String  key which describes the variable set
	 * @param value  Object variable value
	 * @param encode    boolean    encode values if necessary
	 */
	public void storeInstanceData(String key, Object value, boolean encode) { api.setInstanceData(key, value, encode); }	
	
	
	/**
	 * Retrieve a variable of this service instance.
	 * <p/>
	 * @param key  String  key which describes the variable set
	 * @return  Object a variable
	 */
	public Object loadInstanceData(String key){ return api.getInstanceData(key); }

    /**
     * Returns the support level of this service, as given by <code>doGetSupportLevel</code>.
     */
    public int getSupportLevel() { return doGetSupportLevel(); }

    /**
     * Overrides that return anything but 1 turn off HTTP handling in getHttpServer.
     */
    public int doGetSupportLevel() {
        return 1;
    }
    
	@Override
	public String getZoneName() {

		return api.getZoneName();
	}
	
	// HTTP Connectivity -------------------------------------------------------------------
	

	protected HttpServer getHttpServer() {
		// Only support level 1 gets an HTTP server. It is created lazily; if creation throws or
		// returns null, the next request tries again.
		int support	= getSupportLevel();

		if (1 != support) return null;

		if (null == httpServer) {
			try { httpServer = createHTTPServer(); } 
			catch (Throwable e) { DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR); } }

		return httpServer;
	}


	/**
	 * With this default no HTTP server exists, so processGet, processPost and
	 * processResourceRequest all return false.
	 */
	protected HttpServer createHTTPServer() { return null; }

	
	@Override
	public boolean processPost(HTTPConnect io) {
		HttpServer server	= getHttpServer();
		boolean retVal	= false;

		if (null != server) {
			// Only GET and POST refresh the idle clock; resource requests (mode 3) do not.
			lastRequestTime	= System.currentTimeMillis();
			retVal = server.process(io, 2);
		} 

		return retVal;
	}


	@Override
	public boolean processGet(HTTPConnect io) {

		HttpServer server	= getHttpServer();
		boolean retVal	= false;

		if (null != server) {
			lastRequestTime	= System.currentTimeMillis();
			retVal = server.process(io, 1);
		}

		return retVal;
	}
	
	
	@Override
	public boolean processResourceRequest(HTTPConnect io) {

		HttpServer server	= getHttpServer();
		boolean retVal	= false;

		if (null != server) {
			retVal = server.process(io, 3);
		}

		return retVal;
	}
	
	/**
	 * This method is invoked when an HTTP resource is going to be sent.
	 * Gzip encoding is declared for "_*.js" resources, and images sent to IE get cache headers.
	 * <p/>
	 * @param io interface to pull request data from, and sending back resource 
	 * @param resourceName The name of a resource to be sent.
	 * @return  boolean      always true
	 */
	@Override
	public boolean sendingResource(HTTPConnect io, String resourceName) {
		
		// Only the Content-Encoding header is declared here. The resource bytes themselves are not
		// compressed by this method.
		if (resourceName.startsWith("_") && resourceName.endsWith(".js")) io.response.addHeader("Content-Encoding", "gzip");
			
		if (RequestContext.isIE(io)) {

			String name	= resourceName.toLowerCase();

			// Suffix match on the lower-cased name without a dot, so "IMG.PNG" also counts as an
			// image.
			boolean isImage = name.endsWith("gif") || name.endsWith("jpg") || name.endsWith("png") || name.endsWith("bmp");

			if (isImage) {
				
				io.response.addHeader("Cache-control", "post-check=3600,pre-check=43200");
				Date expires	= new Date();
				// The L suffix keeps the sum in long. 30 * 24 * 3600 * 1000 = 2,592,000,000 ms (30
				// days), which is more than Integer.MAX_VALUE.
				expires.setTime(expires.getTime() + 30L * 24 * 3600 * 1000);
				
				String date	= ResponseSender.formatDate(expires);
				
				io.response.addHeader("Expires", date);
			}
		}

		return true;
	}

	/**
	 * lastRequestTime starts at 0, so before the first GET or POST this is the whole epoch time
	 * and isIdle() is true.
	 */
	public long getIdleTimeMs() { return System.currentTimeMillis() - lastRequestTime; }

	/**
	 * Idle only when strictly more than 900,000 ms have passed since the last GET or POST.
	 */
	public boolean isIdle() { return (IDLE_TIMEOUT_MS < getIdleTimeMs()); }

	// =======================================================================
	// Child Thread Support
	// =======================================================================

	@Override
	public void processChildConnection(HTTPConnect child, int port, Socket socket) {
		super.processChildConnection(child,  port, socket);
	}
	
	
	/** 
	 * Override on demand to disable thread monitor
	 */

	protected boolean isProfiling() {
		// Returning false stops the ThreadMonitor calls in threadAdded and threadRemoved.
		return true;
	}
	
	@Override
	public IService getResourceSession( ) {
		return super.getResourceSession();
	}
}
