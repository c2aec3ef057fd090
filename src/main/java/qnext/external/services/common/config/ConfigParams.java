package qnext.external.services.common.config;

/**
 * Names a configuration bean: its class, which the stored string must hold, and its root name.
 */
public class ConfigParams {

	private final Class configClass;
	private final String rootName;

	public ConfigParams(Class configClass, String rootName) {
		this.configClass = configClass;
		this.rootName = rootName;
	}

	public Class getConfigClass() { return configClass; }

	public String getRootName() { return rootName; }
}
