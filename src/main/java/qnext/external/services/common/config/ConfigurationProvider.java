package qnext.external.services.common.config;

/**
 * The side of a service that keeps its configuration strings and its instance data: the
 * client-server configuration, the server configuration, a third string the client keeps for
 * its cookie, and values stored with the service instance.
 * A side throws IllegalStateException for a string it does not keep.
 */
public interface ConfigurationProvider {

	/** Stores the client-server configuration string. */
	void setConfigurationData(String data);

	/** The client-server configuration string, or null when none is stored. */
	String getConfigurationData();

	/** Stores the server configuration string. */
	void setServerData(String data);

	/** The server configuration string, or null when none is stored. */
	String getServerData();

	/** Stores the third string (the client's cookie). */
	void setUnsupported(String data);

	/** The third string (the client's cookie), or null when none is stored. */
	String getUnsupported();

	/** Stores a value of the service instance under a key. */
	void storeInstanceData(String key, Object value, boolean encode);

	/** A value of the service instance stored under a key, or null. */
	Object loadInstanceData(String key);
}
