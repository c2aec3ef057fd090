// Stand-in for the host's base of a service's configuration side: the object the host asks for the
// service's description and whose content-share page it shows in its sharing wizard. The host (here,
// the launcher in this package) sets the api and calls these hooks; the defaults are what a service
// that does not override them gets.
package qnext.services;

import com.qnext.skin.InstancePanel;

import java.awt.Insets;

import qnext.services.api.ConfigurationAPI;

public abstract class DefaultConfiguration {
	protected ConfigurationAPI api;
	protected String data;
	protected String serverData;

	public abstract String getIdentification();

	public abstract String getVersion();

	public abstract boolean isMainService();

	public abstract boolean isSupportingService();

	public abstract boolean isInstancedService();

	public abstract boolean isInstancedContentService();

	public abstract String getShortDescription();

	public abstract String getLongDescription();

	public abstract String getName();

	public abstract Insets getDefaultLocation();

	/** The host's category of a service that names none. */
	public String getInstancedCategory() {
		return "Services";
	}

	/** The tip the host shows on the service's content: its short description unless it names one. */
	public String getContentTooltip() {
		return getShortDescription();
	}

	public abstract void setConfigurationData(String configData);

	public abstract String getConfigurationData();

	public abstract void setServerData(String serverData);

	public abstract String getServerData();

	public abstract void storeInstanceData(String key, Object value, boolean saveInBackstage);

	public abstract Object loadInstanceData(String key);

	public abstract void setUnsupported(String service);

	public abstract String getUnsupported();

	/** The host shows the service's content-share page in the panel; nothing to do for the host's part. */
	public void initializeContentShare(InstancePanel instancePanel) {
	}

	/** The host closes the content-share page; nothing to do for the host's part. */
	public void closeContentShare(boolean saveData) {
	}
}
