/*
 * Server side of the jukebox service, built on BaseServer and registered as a
 * JukeboxServiceListener. initializeService runs the shared jukebox setup, creates the
 * JukeboxSession and, if something is shared, builds the library controller and optionally the
 * RTSP server and resource session; closeService and deleteService take these down. The session is
 * the common hub: its lock guards the idle test in canFreeResources, its send nodes and connection
 * are released by freeResources when a thread is removed and the service is idle, and it supplies
 * the command connection. The HTTP handler and content search data read the library through the
 * controller.
 */
package qnext.external.services.jukebox;

import com.qnext.service.resource.IService;

import java.util.List;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.base.BaseServer;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.http.HttpServer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;
import qnext.external.services.jukebox.core.JukeboxStartup;
import qnext.external.services.jukebox.core.config.JukeboxConfiguration;
import qnext.external.services.jukebox.core.init.JukeboxInit;
import qnext.external.services.jukebox.core.library.JukeboxLibraryController;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.handler.JukeboxHttpHandler;
import qnext.external.services.jukebox.playback.PlayerUi;
import qnext.external.services.jukebox.audio.JukeboxResource;
import qnext.external.services.jukebox.rtsp.RtspAudioServer;
import qnext.external.services.jukebox.service.JukeboxServiceClient;
import qnext.external.services.jukebox.service.JukeboxServiceListener;
import qnext.external.services.jukebox.service.JukeboxServiceState;
import qnext.external.services.jukebox.service.JukeboxSession;
import qnext.external.services.jukebox.service.commands.CoverRequestProcessor;
import qnext.external.services.jukebox.commands.JukeboxCommandHandler;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/** JukeBox Service.
 * Creates session (JukeboxSession) , etc 
 */
public class KJBService extends BaseServer
    implements JukeboxServiceListener
{
    /*=================================================================
         member data
     =================================================================*/

    private JukeboxLibraryController libraryManager;
	/**
	 * Made in initializeService; getStaticConnection, closeService, canFreeResources,
	 * getSendNodeSet and reloadSharedPlaylists use it directly, so they expect initializeService
	 * to have run.
	 */
	private JukeboxSession serviceSession;
    /**
     * Started only when RTSP is enabled and a library was built.
     */
    private RtspAudioServer remoteLibrary;
	/**
	 * Made in initializeService when enabled, or on demand by getResourceSession.
	 */
	private JukeboxResource resourceSession;

    /*=================================================================
     Overridden methods
     =================================================================*/

    public ServiceConstants getConstant()
    {
        return JukeboxConstantsProvider.getInstance();
    }

    public KBaseClient newClientObject(CommonAPI api, BroadcastNode lb, Object serviceRef)
    {
        // Each connecting client gets its own JukeboxServiceClient.
        return new JukeboxServiceClient( api, lb, serviceRef );
    }

	public boolean initializeService( String zoneName, String serviceName)
	{
		JukeboxInit.initialize();
		JukeboxStartup.start();
		// Setup and startup precede the base initialization, whose result is returned unless
		// nothing turns out to be shared.
		boolean res = super.initializeService(zoneName, serviceName);

		MediaManager.getInstance().attach( api );

		// server initialization
		JukeboxServerConfiguration serviceConfig = (JukeboxServerConfiguration) getConfiguration().getServerConfig();  
		if( null != serviceConfig )
		{
			// The client-server configuration is linked into the server configuration before the
			// session receives it.
			final JukeboxConfiguration clientConfiguration = (JukeboxConfiguration) getConfiguration().getClientServerConfig();
			serviceConfig.setClientConfiguration( clientConfiguration );
		}
		
		serviceSession = new JukeboxSession();
		// The session is created even when serviceConfig is null; in that case no library, RTSP
		// server or resource session is made.
		serviceSession.init( this.api, serviceConfig, this );
		
		if( null != serviceConfig )
		{
			final List sharedPlaylists = serviceConfig.getSharedPlaylists();
			ServiceSettings ss = serviceConfig.getServiceSettings();

			// Nothing counts as shared only when the playlist list is empty and media is disabled;
			// for example two shared playlists with media disabled still build a library.
			if( 0 >= sharedPlaylists.size() && true == ss.isMediaDisabled() ) // nothing shared
			{
				DebugLog.logMessage( "Nothing shared in this JB Server, no media library is created!!!" );
				res = false;
			}
			else
			{
				long cacheLifetime = serviceConfig.getClientConfiguration().getCacheLifetime();
				
				// Library id lookup order is the configuration, then the zone's instance data,
				// then a new user library id. Example: a zone whose config and instance data hold
				// no id gets a new id, stored under the zone name so the next start finds it in
				// instance data.
				Object libraryId = serviceConfig.getLibraryId();
				if( null == libraryId )
				{
				// fall back to the id stored in the instance data of the zone
					String serverZoneName = api.getZoneName();
					libraryId = api.getInstanceData( serverZoneName );
					if( null == libraryId )
					{
						DebugLog.log( "Could not find the previosly saved mediaLibraryID for this JB zone : "
							+ serverZoneName + " so new ID will be created again", DebugLog.Level.WARN, false ); 
					
						libraryId = MediaLibraryManager.getUserLibraryId();
						api.setInstanceData( serverZoneName, libraryId, false );
					}
				}
				JukeboxSession.SessionConfig sc = serviceSession.getSessionConfig();
				// The controller works in the account folder, and its library goes to the session
				// before the RTSP server or resource session is built on it.
				libraryManager = new JukeboxLibraryController( sc, this.api.getAccountPath() );
				libraryManager.initialize( libraryId, sharedPlaylists, ss, cacheLifetime );
				serviceSession.setLibrary( libraryManager.getLibrary() );
				if( JukeboxConstants.RTSP_ENABLED )
				{
					remoteLibrary = new RtspAudioServer( libraryManager.getLibrary() );
					remoteLibrary.startServer( JukeboxConstants.RTSP_ADDRESS, JukeboxConstants.RTSP_PORT, JukeboxConstants.RTSP_OPTIONS );
				}

				// The null test keeps a resource session made earlier through getResourceSession.
				if( JukeboxConstants.RESOURCE_SESSION_ENABLED && null == resourceSession )
					resourceSession = new JukeboxResource( this, serviceConfig, libraryManager.getLibrary() );
			}
		}
		// Hotkeys are installed whether or not a library was built.
		if( JukeboxConstants.HOTKEYS_ENABLED )
			PlayerUi.installHotkey( api.skin );
		
		return res;
    }

    public JukeboxCommandHandler getStaticConnection()
    {
		return serviceSession.getConnection();
    }
    
    // release the media library before deleting the service
    public void deleteService() 
    {
    	// The library is released only if one was built, and before the base deletes the service.
    	if( null != libraryManager )
    		libraryManager.release();
    	super.deleteService();
    }

    public void closeService() 
    {
		try
		{
			// Order: stop playback, close the library, dispose the session, close all service
			// states, stop RTSP, mark the resource session loading. An exception skips the
			// remaining steps and is logged at ERROR; the base close runs in every case.
			serviceSession.stop(); // stop playback
			if( null != libraryManager )
				libraryManager.close();
			serviceSession.dispose();
	
			JukeboxServiceState.closeAll( api );
			if( JukeboxConstants.RTSP_ENABLED && null != remoteLibrary )
				remoteLibrary.stopServer();
			if( null != resourceSession )
				 resourceSession.markLoading();
		} 
		catch( Exception err )
		{
			DebugLog.logExceptionWithLevel( err, DebugLog.Level.ERROR ) ;
		}
		finally
		{
		   super.closeService() ;
		}
    }

    // check service for being idle
    public boolean canFreeResources() 
    {
        // Runs under the session lock. Resources may be freed only if send nodes and connection
        // are both present, no clients remain, the server is idle and the state, when there is
        // one, is not busy; a missing send node set or connection means there is nothing to free.
        synchronized ( serviceSession.getLock() ) 
        {
            SendNodeSet snc = serviceSession.getSendNodes();
            JukeboxCommandHandler jch = serviceSession.getConnection();
            if ( null == snc || null == jch )
                return false;
 
            if ( 0 != sessionManager.getClientCount()  )
                return false;
            
            if ( false == isIdle()) 
                return false;
            JukeboxServiceState state = serviceSession.getState();
            if ( null != state && true == state.isBusy() )
            	return false;
            
            return true;
        }
	}
	
    // release send nodes and connection objects
	public void freeResources() 
	{
		// Release happens only when canFreeResources agrees, under the checks listed there.
		if ( true == canFreeResources() ) {
			serviceSession.releaseResources();
		}
	}

	public SendNodeSet getSendNodeSet() 
    { // refresh send nodes first
        // Send nodes are refreshed through the session before the current set is returned.
        serviceSession.refreshSendNodes(); return serviceSession.getSendNodes(); 
    }
    
    // check service for being idle
    public void threadRemoved( BroadcastNode node, int threadId)
    {
    	// After the base removes the thread, the service tries to free resources, which succeeds
    	// once no clients remain and the session is idle.
    	super.threadRemoved(node, threadId);
    	freeResources();
    }

    public String getContentSearchData()
    {
        StringBuffer sb = new StringBuffer();
        // Without a library the result is an empty string; otherwise the library appends its
        // status.
        MediaLibrary lib = null != libraryManager ? libraryManager.getLibrary() : null;
        if ( null != lib )
            lib.appendStatus( sb );

        return sb.toString();
    }

    /*=================================================================
         static initializer
     =================================================================*/

    private static Class clientServerConfigClass;

    protected ConfigParams getClientServerConfigParams()
	{
		if( null == clientServerConfigClass ) clientServerConfigClass = new JukeboxConfiguration().getClass();
		return new ConfigParams( clientServerConfigClass, "JBConfiguration" );
	}
    private static Class serverConfigClass;

    protected ConfigParams getServerConfigParams()
	{
		if( null == serverConfigClass ) serverConfigClass = new JukeboxServerConfiguration().getClass();
		return new ConfigParams( serverConfigClass, "JBConfiguration" );
	}

    private CoverRequestProcessor coverProcessor;
    /**
     * Made on first request and shared afterwards; synchronized so concurrent callers get the same
     * instance.
     */
    public synchronized CoverRequestProcessor getCoverRequestProcessor()  
    {
        if ( null == coverProcessor) coverProcessor = new CoverRequestProcessor();
        return coverProcessor;
    }
     
    protected HttpServer createHTTPServer() 
    {
        // Needs the library controller built by initializeService, which exists only when
        // something is shared.
        MediaLibrary library = this.libraryManager.getLibrary();
        JukeboxHttpHandler handler = new JukeboxHttpHandler( this, library, this.api );
		return handler;
    }

    public int doGetSupportLevel() { return 1; }
	
	/**
	 * Re-load playlists as a result of media scanner progress.
	 */
	public void reloadSharedPlaylists()
	{
		serviceSession.reloadPlaylists();
	}

	public IService getResourceSession()
	{
		// Builds the resource session on first use from the current server configuration and the
		// controller's library, so it expects the library controller to exist.
		if( null == resourceSession )
		{
			JukeboxServerConfiguration serviceConfig = (JukeboxServerConfiguration) getConfiguration().getServerConfig();
			resourceSession = new JukeboxResource( this, serviceConfig, libraryManager.getLibrary() );
		}
		return resourceSession;
	}
}
