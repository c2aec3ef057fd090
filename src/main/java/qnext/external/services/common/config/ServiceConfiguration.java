package qnext.external.services.common.config;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * The configuration beans of a service, read from and written to the strings of its
 * ConfigurationProvider. A bean is null when its string is absent or cannot be read.
 */
public interface ServiceConfiguration extends Disposable {

	/** Reads the server and client-server configurations (server and configuration side). */
	void initialize();

	/** Reads the client-server configuration and the cookie (client side). */
	void load();

	/** Writes back the beans the side read: server and client-server, or the cookie. */
	void save();

	Object getServerConfig();

	void setServerConfig(Object config);

	Object getClientServerConfig();

	void setClientServerConfig(Object config);

	Object getCookieConfig();

	void setCookieConfig(Object config);
}
