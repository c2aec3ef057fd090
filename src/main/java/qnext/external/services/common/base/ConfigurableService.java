package qnext.external.services.common.base;

import com.qnext.explorer.sidebar.OptionDeclaration;
import com.qnext.skin.InstancePanel;

import java.awt.Insets;

import javax.swing.SwingUtilities;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurationProvider;
import qnext.external.services.common.config.DefaultServiceConfiguration;
import qnext.external.services.common.config.ServiceConfiguration;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.services.DefaultConfiguration;

/**
 * Base class for configurable services.
 * Keeps the service configuration, the configuration and server data, and the content share data.
 */

public abstract class ConfigurableService  extends DefaultConfiguration  implements ServiceConfigurable, ConfigurationProvider {    
	
	protected static final boolean	TRACE_ENABLED	= false;   
	
    protected ServiceConfiguration 	configuration;
    protected GuiConfiguration		workingConfiguration;
    protected GuiConfiguration		baseConfiguration;
    protected boolean				shareDisabled;
    
    protected InstancePanel         contentPanel;

    public ConfigurableService() {  }


    /**
     * Retrieve identification of this configuration class.
     * 
     * @return String  the identification string for this configuration, or null on failure
     */
    @Override
    public String getIdentification() {
    	String retVal = null;
    	try {
    		retVal	= getConstant().getConfigurationIdentification();
    	} catch (Throwable th) {
    		DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
    	}
        return retVal;
    }
    
    /**
     * Retrieve the string containing version information for this configuration class.
     *  
     * @return String  the version information for this configuration, or null on failure
     */
    @Override
    public String getVersion() {
    	String retVal = null;
    	try {
    		retVal	= getConstant().getConfigurationVersion();
    	} catch (Throwable th) {
    		DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
    	}
        return retVal;
    }
    
    
    /**
     * Service kinds are bit flags tested by hasFlag: 1 main, 2 supporting, 4 instanced, 8
     * instanced content.
     */
    @Override
    public final boolean isMainService() { return getConstant().hasFlag(1); }
    
    @Override
    public final boolean isSupportingService() { return getConstant().hasFlag(2); }

    @Override
    public final boolean isInstancedService() { return getConstant().hasFlag(4); }

    @Override
    public boolean isInstancedContentService() {return getConstant().hasFlag(8); }
    
    /**
     * Loads the skin before the lookup. Returns null when the skin API is absent or the key is not
     * in the string table.
     */
    protected final String findString(String key) {
    	
    	String retVal = null;
    	if ((null!=api) &&  (null!=api.skin)) {
    		ensureSkinLoaded();
	   		retVal = api.skin.getSkin().findStringTableEntry(key, true);
	   		if (null == retVal) DebugLog.log("Cannot find string: " + key, DebugLog.Level.WARN, TRACE_ENABLED);
    	} else DebugLog.log("Skin API is not initialized when try to get string: " + key, DebugLog.Level.WARN, TRACE_ENABLED);
		return retVal;	
    }
    
    
    
    /**
     * Common utility to infer string table keys.
     * 
     * @param keyName
     * @return the string table key
     */
    private String buildStringKey(String keyName) { return "IDS_" + getConstant().getStringPrefix() + "_" + keyName; }
    
    
    /**
     * Get the category name of this instanced service from the string table.
     * Falls back to the default category when the service is not instanced or no string is found.
     * <p/>
     * @return String  the category name
     */
    @Override
    public final String getInstancedCategory() {
    	String retVal = null;
    	
    	// Keys take the form "IDS_" + string prefix + "_CATEGORY". For prefix "ABC" the key is
    	// IDS_ABC_CATEGORY.
    	if (true == isInstancedService()) retVal = findString(buildStringKey("CATEGORY"));
    	
    	if (null == retVal) retVal = super.getInstancedCategory();
    	
    	return retVal;
    }
    
    @Override
    public final String getShortDescription() {
    	String retVal = findString(buildStringKey("DESCR_SHORT"));
    	
    	// String concatenation never yields null, so the description is non-null even when the key
    	// is missing.
    	if (null == retVal) retVal = getConstant().getText(3) + " Short Description";
    	
    	return retVal;
    }
    
    @Override
    public final String getLongDescription() {
    	String retVal = findString(buildStringKey("DESCR_LONG"));
    	
    	if (null == retVal) retVal = getConstant().getText(3) + " Long Description";
    	
    	return retVal;
    }
    
    @Override
    public final String getContentTooltip() {
    	String retVal = null;
    	
    	if (true == isInstancedContentService()) retVal = findString(buildStringKey("DESCR_CONTENT"));
    	
    	if (null == retVal) retVal = super.getContentTooltip();
    	
    	return retVal;
    }
    
    /**
     * Retrieves the name of this service.
     * <p/>
     * @return String  The name of the service
     */
    @Override
    public final String getName()	{
    	return getConstant().getText(1);
    }
    
    /**
     * Retrieves the default location of the service instance.
     * <p/>
     * @return Insets  Insets containing the position of the service instance
     */
    @Override
    public final Insets getDefaultLocation() {
        return getConstant().getDefaultLocation();
    }

    /**
     * Diagnostics hook. Does nothing by default.
     *
     * @param message A diagnostics message.
     */
    protected static final void logNote(String message) {
    }

    /**
     * This method is invoked before the configuration is saved. Does nothing by default.
     */
    
    public void onSaveConfiguration() {
    }
    
    public void saveConfiguration() {
    	
        // The hook runs before the configuration is written.
        onSaveConfiguration();
        
        if (null != configuration) configuration.save();
        else DebugLog.log("Attempt to save configuration was performed, but data are not set", DebugLog.Level.WARN, TRACE_ENABLED);
    }
    
	protected void cloneConfiguration() {

		// Without a base configuration the working copy is left as it is.
		if (null == baseConfiguration) {
			warnUninitialized();
			return;
		}

		try {
			workingConfiguration = (GuiConfiguration) baseConfiguration.clone();
		} catch (CloneNotSupportedException cne) {
			// When clone is unsupported there is no working copy, so users of workingConfiguration
			// must expect null.
			workingConfiguration = null; // Some implementations may not support clone
		}

	}

    private void warnUninitialized() { DebugLog.log( "Trying to store not initialyzed zoneConfiguration", DebugLog.Level.WARN, TRACE_ENABLED ); }

    /**
     * This method is invoked when the configuration must be initialized.
     * <p/>
     * Creates the configuration on the first call and initializes it.
     * <p/>
     */
    protected void initConfiguration() {
    	// Created only on the first call; later calls re-initialize the existing configuration.
    	if (null == configuration) {

    		ServiceConfiguration newConfiguration;

    		try {
    			newConfiguration = createConfiguration();
    		} catch (Throwable th) {
    			th.printStackTrace();
    			newConfiguration = null;
    		}

    		configuration = newConfiguration;
    	}

    	configuration.initialize();
    }

    /**
     * This method is invoked when configuration is going to be closed.
     * <p/>
     * It is opposite to method <code>initConfiguration</code>. The release is performed on the UI thread;
     * when called from another thread it is dispatched there. Repeated calls while closing is in progress do nothing.
     * <p/>
     * 
     */
    public void closeConfiguration() {

		// closingState 0 means open and 1 means closing; it is never set back to 0 here. A first
		// call off the UI thread marks closePending, queues the release, and returns. The queued
		// EDT call then clears closePending and releases.
		if (true == SwingUtilities.isEventDispatchThread() && true == closePending) {
		    closePending	= false;
		} else {
	
		    // State is checked again under the lock, so only one caller moves 0 to 1.
		    if (0 == closingState) synchronized (this) {
				if (0 == closingState) {
				    closingState	= 1;
				    if (false == SwingUtilities.isEventDispatchThread()) {
				    	closePending	= true;
				    	SwingUtilities.invokeLater(new Runnable() {
				    		@Override
				    		public void run() {
				    			try {
				    				releaseConfigurations();
				    			} catch (Throwable th) {
				    				th.printStackTrace();
				    			} 
				    		}
				    	});
				    	return;
					}
				}
		    }
		    else if (1 == closingState) return; // Do nothing if cleaning already in progress
		}
		// Reached either by the first call made on the UI thread or by the EDT call clearing a
		// pending close.
		try { releaseConfigurations();
		} catch (Throwable th) { th.printStackTrace(); } 

	}

	private boolean closePending;
	private int closingState		= 0;
    
    /**
     * Releases the configuration objects.
     */
    
    protected void releaseConfigurations() { 
    	// Configuration and base are disposed. The working copy, which cloneConfiguration makes
    	// from the base, is only dropped.
    	CollectionUtils.dispose(new Object [] { configuration, baseConfiguration});
    	configuration			= null;
    	baseConfiguration		= null;
    	workingConfiguration	= null;
    }

    /**
     * Implementation of this method must update the stored service configuration data.
     * <p/>
     */
    abstract protected void updateStore();

    /**
     * Store current configuration as base for calculation of changes.
     */
    protected void setBaseConfiguration(GuiConfiguration baseConfig) {
		this.baseConfiguration = baseConfig;
	}

	/**
     * Override this method to create and return an instance of <code>ServiceConfiguration</code>. 
     * <p/>
     * @return ServiceConfiguration An instance of ServiceConfiguration used to retrieve configuration data. 
     * 
     * @see DefaultServiceConfiguration
     * @see ConfigParams
     * @see ServiceConstants
     */
    protected ServiceConfiguration createConfiguration() {
		return new DefaultServiceConfiguration(this, getClientServerConfigParams(), getServerConfigParams());
	}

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
     * Sets configuration data for this service.
     * <p/>
     * @param configData The configuration data
     */
    @Override
    public void setConfigurationData(String configData) { this.data	= configData; 
    }

    /**
     * Retrieves configuration data for this service.
     * <p/>
     * @return String  The configuration data
     */   
    @Override
    public String getConfigurationData() { return data; }

    /**
     * Set the server side configuration data.
     * <p/>
     * @param serverData  String  the server side configuration data.
     */
    @Override
    public void setServerData(String serverData) { this.serverData	= serverData; }
    
    /**
     * Get the server side configuration data.
     * <p/>
     * @return String  The server data
     */
    @Override
    public String getServerData() { return serverData; }


    @Override
    public void storeInstanceData(String key, Object value, boolean saveInBackstage) { api.setInstanceData(key, value, saveInBackstage); }

    @Override
    public Object loadInstanceData(String key) { return api.getInstanceData(key); }
    
    @Override
    public void setUnsupported(String service){ throw new IllegalStateException(); }

    @Override
    public String getUnsupported(){ throw new IllegalStateException(); }
    
    protected void ensureSkinLoaded() { SkinUtils.initializeSkinApi(api); }
    
    
    /**
     * Init container for content share service
     */
    @Override
    public void initializeContentShare(InstancePanel instancePanel) {
    	//
    	// Call the superclass
    	//
    	try {
    		super.initializeContentShare(instancePanel);
    		// The panel is stored before initConfiguration and the subclass hook run. Any failure
    		// is logged, not rethrown.
    		contentPanel	= instancePanel;
    		initConfiguration();
    		doInitializeContentShare();
    	} catch (Throwable th) {
    		DebugLog.logException(th);
    	}
    }
    
    /** 
     * Override on demand
     */
    protected void doInitializeContentShare( ) { }
    
    public void setContentShareData(String data[]) { 
    	// Math.max(0, 1) is 1, so at least two entries are needed: [0] is server data and [1] is
    	// configuration data. Both are stored before the configuration is initialized and cloned.
    	if  (data.length > Math.max(0, 1))  {
    		this.setServerData(data[0]);
    		this.setConfigurationData(data[1]);
    		initConfiguration();
    		cloneConfiguration();
    		doSetContentShareData(configuration);
    	} else DebugLog.log("Invalid content share data length: " + data.length, DebugLog.Level.ERROR, true);
    }
    
    protected void doSetContentShareData(ServiceConfiguration configuration) { }
    
   
    
	public OptionDeclaration[] getContentShareOptions(String[] data) {

		// Shorter arrays return null and leave the stored data unchanged.
		if (data.length > Math.max(0, 1)) {
			this.setServerData(data[0]);
			this.setConfigurationData(data[1]);
			initConfiguration();
			return doGetContentShareOptions(configuration);
		} else
			return null;
	}
	
	protected OptionDeclaration[] doGetContentShareOptions(ServiceConfiguration configuration) { return null; } 
    
	@Override
	public void closeContentShare(boolean saveData) { 

		
		try {
			// A failing hook still lets the panel be cleared and the base close run.
			doCloseContentShare(saveData);
		} catch (Throwable th) {
			DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
		}

		contentPanel	= null;
		super.closeContentShare(saveData);
	}
	
	
	protected void doCloseContentShare(boolean saveData) { }
    
    public String[] getContentShareData() {
    	try {
    		// The save runs even when sharing is disabled. A failure is logged and the data is
    		// still returned.
    		saveConfiguration();
    	} catch (Throwable th) {
    		DebugLog.logExceptionWithLevel(th, DebugLog.Level.ERROR);
    	}
    	if (shareDisabled) return null;
    	// Empty data is only logged; the two-entry array is still returned.
    	if (	(   (null != data) && (data.length() > 0)) 
    				|| ((null != serverData) && (serverData.length() > 0)) ) { } 
    	else {
    		// Don't publish anything.
    		DebugLog.log("Content Share Data is empty for " + this, DebugLog.Level.WARN, TRACE_ENABLED);
    	}

    	// Math.max(1, 0) + 1 = 2 entries, in the layout setContentShareData reads: [0] server
    	// data, [1] configuration data. Nulls become "".
    	String shareData[]	= new String[Math.max(1, 0) + 1];
    	shareData[1]	= null != data  ? data :						"";
    	shareData[0]	= null != serverData ? serverData :						"";

    	return	shareData;
    }
    
}
