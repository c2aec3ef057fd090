package qnext.external.services.common.config;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;

/**
 * Keeps the configuration beans of a service as java.beans.XMLEncoder documents in the strings of
 * its ConfigurationProvider: the client-server bean in the configuration data; the server bean in
 * the server data (server and configuration side) or the cookie bean in the third string (client side).
 * An absent string, one that does not parse or one that holds another class gives a null bean.
 */
public class DefaultServiceConfiguration implements ServiceConfiguration {

	private ConfigurationProvider provider;
	private final ConfigParams clientServerParams;
	private final ConfigParams secondParams;
	private boolean clientSide;

	private Object clientServerConfig;
	private Object serverConfig;
	private Object cookieConfig;

	/**
	 * @param provider the strings of the service
	 * @param clientServer the client-server bean
	 * @param serverOrCookie the server bean (server and configuration side) or the cookie bean (client side)
	 */
	public DefaultServiceConfiguration(ConfigurationProvider provider, ConfigParams clientServer, ConfigParams serverOrCookie) {
		this.provider = provider;
		this.clientServerParams = clientServer;
		this.secondParams = serverOrCookie;
	}

	public void initialize() {
		clientSide = false;
		clientServerConfig = read(provider.getConfigurationData(), clientServerParams);
		serverConfig = read(provider.getServerData(), secondParams);
	}

	public void load() {
		clientSide = true;
		clientServerConfig = read(provider.getConfigurationData(), clientServerParams);
		cookieConfig = read(provider.getUnsupported(), secondParams);
	}

	public void save() {
		if (clientSide) {
			provider.setUnsupported(write(cookieConfig, secondParams));
		} else {
			provider.setServerData(write(serverConfig, secondParams));
			provider.setConfigurationData(write(clientServerConfig, clientServerParams));
		}
	}

	public Object getServerConfig() { return serverConfig; }

	public void setServerConfig(Object config) { serverConfig = config; }

	public Object getClientServerConfig() { return clientServerConfig; }

	public void setClientServerConfig(Object config) { clientServerConfig = config; }

	public Object getCookieConfig() { return cookieConfig; }

	public void setCookieConfig(Object config) { cookieConfig = config; }

	/**
	 * Disposes the beans and lets go of the provider.
	 */
	public void dispose() {
		CollectionUtils.dispose(new Object[] { clientServerConfig, serverConfig, cookieConfig });
		clientServerConfig = serverConfig = cookieConfig = null;
		provider = null;
	}

	private static Object read(String data, final ConfigParams params) {
		if (null == data || 0 == data.trim().length()) return null;

		ExceptionListener listener = new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				DebugLog.log("Reading " + params.getRootName() + ": " + e, DebugLog.Level.WARN, false);
			}
		};
		Object bean = null;
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)),
				null, listener, params.getConfigClass().getClassLoader());
		try {
			bean = decoder.readObject();
		} catch (RuntimeException e) {
			listener.exceptionThrown(e); // nothing could be read
		} finally {
			decoder.close();
		}
		return params.getConfigClass().isInstance(bean) ? bean : null;
	}

	private static String write(Object bean, final ConfigParams params) {
		if (null == bean) return "";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0);
		encoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				DebugLog.log("Writing " + params.getRootName() + ": " + e, DebugLog.Level.WARN, false);
			}
		});
		encoder.writeObject(bean);
		encoder.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
