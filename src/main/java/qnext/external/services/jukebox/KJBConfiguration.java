/*
 * Setup side of the jukebox service, built on ConfigurableService. initConfiguration pairs the
 * stored server configuration with its client-server configuration, or creates and stores a fresh
 * prepared pair. The content-share flow starts in doGetContentShareOptions, which runs account
 * setup, loads the skin extension and creates the ContentShareDialog; doInitializeContentShare and
 * doSetContentShareData hand that dialog to a server configuration, onSaveConfiguration applies
 * its settings, and doCloseContentShare cancels or disposes it. baseConfiguration, cast to
 * JukeboxServerConfiguration, carries the settings back to the store through updateStore.
 */
package qnext.external.services.jukebox;

import com.qnext.explorer.sidebar.OptionDeclaration;
import com.qnext.skin.InstancePanel;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.base.ConfigurableService;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ServiceConfiguration;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;
import qnext.external.services.jukebox.core.JukeboxStartup;
import qnext.external.services.jukebox.core.config.JukeboxConfiguration;
import qnext.external.services.jukebox.core.init.JukeboxInit;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.jukebox.setup.gui.share.dialog.ContentShareDialog;
import qnext.external.services.jukebox.setup.gui.skin.JukeboxSkinExtensions;

/**
 *  Jukebox Configuration class
 */

public class KJBConfiguration extends ConfigurableService
{

	/*=================================================================
		Member Data
	 =================================================================*/

	public static final String DETAILS_TABLE_COLUMNS_COOKIE_ID = "service.jukebox.details.table.columns";
	/**
	 * Cookie keys under which the details and albums table column layouts are kept.
	 */
	public static final String ALBUMS_TABLE_COLUMNS_COOKIE_ID  = "service.jukebox.albums.table.columns";

	/**
	 * Cookie key for the active view; its value is one of the two view names below.
	 */
	public static final String ACTIVE_VIEW_COOKIE_ID = "service.jukebox.active.view";
	public static final String ACTIVE_VIEW_ALBUMS   = "albums";
	public static final String ACTIVE_VIEW_DETAILS 	 = "details";

	/**
	 * Key for the stored category splitter position.
	 */
	public static final String CATEGORY_SPLITTER_POS   = "service.jukebox.category.splitter.pos";
	 
	/**
	 * Created by doGetContentShareOptions, given to the server configuration by
	 * doInitializeContentShare and doSetContentShareData, and set back to null by
	 * doCloseContentShare; onSaveConfiguration does nothing while it is null.
	 */
	private ContentShareDialog contentShareDialog;

	/*=================================================================
		Initialize member data
	 =================================================================*/

	protected void initConfiguration()
	{
		super.initConfiguration() ;

		// Get common and custom objects
		baseConfiguration = (GuiConfiguration) configuration.getServerConfig();
		JukeboxConfiguration clientS2SConfig = (JukeboxConfiguration) configuration.getClientServerConfig();

		// The existing pair is kept and linked only when both objects were loaded; if either is
		// missing, both are replaced by a new prepared JukeboxServerConfiguration and the client
		// configuration it holds.
		if ( null != baseConfiguration && null != clientS2SConfig )
			{
			((JukeboxServerConfiguration) baseConfiguration).setClientConfiguration( clientS2SConfig );
			}
		else
			{
			// Create new config objects
			JukeboxServerConfiguration clientConfiguration = new JukeboxServerConfiguration();
			JukeboxServerConfiguration.prepare( clientConfiguration );
			baseConfiguration = clientConfiguration;

			clientS2SConfig = clientConfiguration.getClientConfiguration();

			configuration.setServerConfig( baseConfiguration );
			configuration.setClientServerConfig( clientS2SConfig );
			}
	}
	
    /**
     * Writes baseConfiguration and the client configuration it holds back into the store together,
     * so the two stored objects stay paired.
     */
    protected void updateStore() 
    {
    // client configuration was changed, need to store it in the GuiConfiguration
        JukeboxServerConfiguration clientConfig = (JukeboxServerConfiguration) baseConfiguration;

        configuration.setServerConfig( clientConfig );
        configuration.setClientServerConfig( clientConfig.getClientConfiguration() );
    }

	/**
	 * Account-level setup run before the share dialog is built: optional library skin, library
	 * parent directory from the account path, media manager attach, then startup and init.
	 */
	private void initAccountSettings()
	{
			if( true == JukeboxConstants.LIBRARY_SKIN_ENABLED )
				MediaLibraryManager.attachToSkin( api.skin );

		    String homePath = api.getAccountPath();

		    MediaLibraryManager.setParentDirectory( homePath ); // instruct library manager where to look for save/restore data.
			MediaManager.getInstance().attach( api );
			JukeboxStartup.start();
			JukeboxInit.initialize();
	}

	private static Class clientServerConfigClass;

	/**
	* @return ConfigParams for Client-Server object.
	*/
	protected ConfigParams getClientServerConfigParams()
	{
		// The server params below use the same name JBConfiguration, paired with the
		// JukeboxServerConfiguration class instead.
		if( null == clientServerConfigClass ) clientServerConfigClass = new JukeboxConfiguration().getClass();
		return new ConfigParams( clientServerConfigClass, "JBConfiguration" );
	}

	private static Class serverConfigClass;

	/**
	* @return ConfigParams for server object.
	 */
	protected ConfigParams getServerConfigParams()
	{
		if( null == serverConfigClass ) serverConfigClass = new JukeboxServerConfiguration().getClass();
		return new ConfigParams( serverConfigClass, "JBConfiguration" );
	}

	public ServiceConstants getConstant() 
	{
		return JukeboxConstantsProvider.getInstance();
	}
	
	public void initializeContentShare( InstancePanel parentPage )
	{
		super.initializeContentShare( parentPage );
	}

	protected void loadSkinExtension() 
	{
		// load JB specific components
		JukeboxSkinExtensions.registerSkinExtensions();

		 
		 // The frame file is loaded only if no frame named PLJBIZoneDummy exists yet; a null
		 // result from loadSkinExtension stops setup with IllegalStateException.
		 if( false == api.skin.getUtility().frameExists( "PLJBIZoneDummy" ) )
		 {
			 String si = getConstant().getSkinDirectory();
			 // For a skin directory d the file loaded is d/PLJBIZoneFrame.xml.
			 String skinFile = si + "/" + "PLJBIZoneFrame.xml";
			 if( null == api.skin.loadSkinExtension( this, skinFile, si ) )
				 throw new IllegalStateException( "Cannot load skin: " + skinFile );
		 }

	}

	protected void doInitializeContentShare() 
	{
		// Runs only with a content panel, and then expects contentShareDialog to exist, so
		// doGetContentShareOptions must have run first.
		if( null != contentPanel )
		{
			contentShareDialog.setPanel( contentPanel );

			JukeboxServerConfiguration cc = (JukeboxServerConfiguration) baseConfiguration;
			cc.setContentShareDialog( contentShareDialog );
		}
	}

	protected void doSetContentShareData( ServiceConfiguration data ) 
	{
		// Links the dialog into the server configuration of the given data and calls update(false)
		// on it, while onSaveConfiguration uses update(true).
		JukeboxServerConfiguration cc = (JukeboxServerConfiguration) data.getServerConfig();
		cc.setContentShareDialog( contentShareDialog );
		cc.update( false );
	}

	protected OptionDeclaration[] doGetContentShareOptions( ServiceConfiguration data ) 
	{
		// Account setup, a second init call and the skin extension all come before the dialog,
		// which is built from the skin and icon api; each call builds a new dialog replacing any
		// previous one.
		initAccountSettings();
		JukeboxInit.initialize();

		loadSkinExtension();

		contentShareDialog = new ContentShareDialog( api.skin, api.getIconAPI() );

		OptionDeclaration[] ret = contentShareDialog.getOptions( data );
		return ret;
	}
	
 	 protected void doCloseContentShare( boolean ok ) 
	 {
		if( null != contentShareDialog )
		{
			// Cancel is called only when the share was not confirmed; dispose runs either way and
			// the field is cleared so a later save skips it.
			if( false == ok  )
				contentShareDialog.cancel();
			contentShareDialog.dispose();
			
			contentShareDialog = null;
		}
		
	 }
 
	public void onSaveConfiguration() 
	{  
		if( null != contentShareDialog )
		{
			// The dialog's disabled flag is copied to shareDisabled even when nothing is applied;
			// only while sharing stays enabled are the settings applied and both the server
			// configuration and its client configuration updated with true.
			shareDisabled = contentShareDialog.isShareDisabled();
			if( false == shareDisabled )
			{
				contentShareDialog.applySettings(); 
				this.baseConfiguration.update( true );
				((JukeboxServerConfiguration) baseConfiguration).getClientConfiguration().update( true );
			}
		}
	}
}
