/*
 * Client side of the jukebox service, built on ServiceClient. It runs the shared jukebox setup
 * during client start-up, creates a JukeboxClientNode for each connection, and sends searches and
 * view-state saves to the node looked up by threadId. Configuration comes as a
 * JukeboxConfiguration for client-server data and a JukeboxCookie for per-user view properties;
 * initConfiguration makes sure the cookie exists before setProperty or getProperty cast it. The
 * getters at the end hand the client's api, panel, model and node root to the node and its window.
 */
package qnext.external.services.jukebox;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.data.VersionChecker;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.JukeboxClientNode;
import qnext.external.services.jukebox.client.cookie.JukeboxCookie;
import qnext.external.services.jukebox.client.model.ClientModel;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;
import qnext.external.services.jukebox.core.JukeboxStartup;
import qnext.external.services.jukebox.core.config.JukeboxConfiguration;
import qnext.external.services.jukebox.core.init.JukeboxInit;
import qnext.external.services.jukebox.media.nodes.NodeRoot;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

/**
	JukeBox Client
*/
public class KJBClient extends ServiceClient
{
	public ServiceConstants getConstant()
	{
		return JukeboxConstantsProvider.getInstance();
	}

	/** Creates the client object of this service.
	*/
	public KBaseClient newClientObject( CommonAPI api, BroadcastNode lb, Object serviceRef )
	{
		// Each connection gets its own JukeboxClientNode; performSearch and saveConfiguration
		// later cast the node found by threadId back to this type.
		return new JukeboxClientNode( api, lb, serviceRef );
	}

	/** Initializes the client	
	*/
	public boolean initializeClient( BroadcastNode clientNode, JPanel parentPanel,
		PeerServiceDescriptor descriptor )	
	{
		// Jukebox init and startup run before the base initialization; the version check and the
		// optional library skin attach come after the base call has returned, and the base result
		// is what this method returns.
		JukeboxInit.initialize();		
		JukeboxStartup.start();
		
		boolean res = super.initializeClient( clientNode, parentPanel, descriptor );
		checkVersionCompatibility();
		
		if( true == JukeboxConstants.LIBRARY_SKIN_ENABLED )
			MediaLibraryManager.attachToSkin( api.skin );

		return res;
	}
	
	/**
	 * Looks up the client node for the current threadId and passes the raw search text to it as a
	 * command.
	 */
	protected void performSearch( String searchExpression ) 
	{ 
		((JukeboxClientNode) clientManager.lookupClient( threadId )).sendCommand( searchExpression );
	}

	
    protected void initConfiguration() 
    {
		super.initConfiguration();
    	
		// A missing cookie is replaced by a fresh JukeboxCookie and stored, so the later casts in
		// setProperty and getProperty find an object.
		JukeboxCookie co = (JukeboxCookie) configuration.getCookieConfig();
		if( null == co )
		{
			co = new JukeboxCookie();
			configuration.setCookieConfig( co );
		}
    }

    
    /**
     * Cached class of JukeboxConfiguration: the first call below builds one instance just to read
     * its class, and later calls reuse it. Each call still returns a new ConfigParams under the
     * name JBConfiguration.
     */
    private static Class clientServerConfigClass;

	/**
	* @return ConfigParams for Client-Server object.
	 */
	protected ConfigParams getClientServerConfigParams()
	{
		if( null == clientServerConfigClass ) clientServerConfigClass = new JukeboxConfiguration().getClass();
		return new ConfigParams( clientServerConfigClass, "JBConfiguration" );
	}

    
    
    /**
     * Same caching as clientServerConfigClass, for the cookie class stored under the name
     * JBCookie.
     */
    private static Class cookieConfigClass; 

	/**
	* @return ConfigParams for the cookie config object.
	 */
	protected ConfigParams getCookieConfigParams()
	{
		if( null == cookieConfigClass ) cookieConfigClass = new JukeboxCookie().getClass();
		return new ConfigParams( cookieConfigClass, "JBCookie" );
	}

	

	/**
	 * Builds a table of four-int rows for VersionChecker, compares this client's getVersion() with
	 * the client version in the descriptor, and on a mismatch shows message 2 of the jukebox
	 * constants over the component.
	 */
	protected void checkVersionCompatibility() 
    {
    // compatibility table of client versions
        final int[][] compatibilityData =
                {
                        { 0, 0, 0, 0 }            
                       ,{ 2, 1, 0, 20 }
				  	   ,{ 2, 1, 0, 21 }
                       ,{ 3, 0, 3, 3166 }        
                };

        VersionChecker vc = new VersionChecker( compatibilityData );
		if( false == vc.isCompatible( getVersion(), descriptor.getClientVersion() ) )
        {
            String message = JukeboxConstantsProvider.getInstance().getMessage( 2 );
            vc.showMessage( api.skin, component, message ) ;
        }
    }
	
	/**
	 * The client node saves its view state before the base class saves the configuration.
	 */
	public void saveConfiguration() 
	{
		((JukeboxClientNode) clientManager.lookupClient( threadId )).saveViewState();
		super.saveConfiguration() ;
	}

	// What the client node and its window ask of the client: the api (with the local user's id), the
	// service panel, the client's model and node root, the view state kept in the cookie.

	private final ClientModel clientModel = new ClientModel();
	/**
	 * Model and node root are made once per client and returned unchanged by getClientModel and
	 * getNodeRoot.
	 */
	private final NodeRoot nodeRoot = new NodeRoot();

	public ClientAPI getClientApi() { return getAPI(); }

	/**
	 * getClientApi and getIdentity both return the same api object.
	 */
	public ClientAPI getIdentity() { return getAPI(); }

	public JPanel getCore() { return getPanel(); }

	public KJBClient getContext() { return this; }

	public ClientModel getClientModel() { return clientModel; }

	public NodeRoot getNodeRoot() { return nodeRoot; }

	/** The client cache of nodes can be switched off in the debug properties. */
	public boolean isCacheDisabled() { return DebugLog.getBooleanProperty( "JukeboxCacheDisabled", false ); }

	/**
	 * Playback is always allowed and no subscription object is kept.
	 */
	public boolean isPlaybackEnabled() { return true; }

	public Object getSubscription() { return null; }

	/**
	 * Puts the value in the cookie's property map and, when save is true, runs saveConfiguration,
	 * which also makes the client node save its view state; relies on initConfiguration having set
	 * the cookie.
	 */
	public void setProperty( String key, Object value, boolean save )
	{
		((JukeboxCookie) configuration.getCookieConfig()).getProperties().put( key, value );
		if( save ) saveConfiguration();
	}

	/**
	 * Reads back what setProperty stored in the cookie's property map under the same key.
	 */
	public Object getProperty( String key )
	{
		return ((JukeboxCookie) configuration.getCookieConfig()).getProperties().get( key );
	}
}
