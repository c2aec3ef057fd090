package qnext.external.services.common.config;

import java.beans.ExceptionListener;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;

/**
 * Keeps the configuration beans of a service as java.beans.XMLEncoder documents in the strings of
 * its ConfigurationProvider: the client-server bean in the configuration data; the server bean in
 * the server data (server and configuration side) or the cookie bean in the third string (client side).
 * An absent string, one that does not parse, one that holds another class or one that names more than
 * the encoder writes of the bean gives a null bean.
 */
public class DefaultServiceConfiguration implements ServiceConfiguration {

	// the elements and methods the encoder writes for the beans
	private static final Set ELEMENTS = new HashSet(Arrays.asList(new String[] { "java", "object", "void", "class", "null",
			"string", "int", "long", "short", "byte", "char", "boolean", "float", "double" }));
	private static final Set METHODS = new HashSet(Arrays.asList(new String[] { "add", "put", "valueOf" }));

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
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		if (false == isBeanDocument(bytes, params.getConfigClass(), listener)) return null;
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(bytes),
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

	/**
	 * Whether the document holds no more than the encoder writes of a bean of the class: objects of its
	 * class and those of its properties (and theirs), lists, maps and enum values, and no method but add,
	 * put and valueOf; the decoder would make any other object and call any other method it names.
	 */
	private static boolean isBeanDocument(byte[] data, final Class configClass, ExceptionListener listener) {
		final Set types = new HashSet(Arrays.asList(new String[] { "java.beans.XMLDecoder", "java.lang.Enum",
				"java.util.ArrayList", "java.util.HashMap" }));
		addBeanTypes(configClass, types);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), new DefaultHandler() {
				private StringBuilder className;

				public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
					String type = attributes.getValue("class");
					String method = attributes.getValue("method");
					if (false == ELEMENTS.contains(name) || null != attributes.getValue("field")
							|| "class".equals(attributes.getValue("property")) || (null != type && false == types.contains(type))
							|| (null != method && false == METHODS.contains(method))) {
						throw new SAXException("<" + name + "> is not part of a " + configClass.getName());
					}
					className = "class".equals(name) ? new StringBuilder() : null;
				}

				public void characters(char[] text, int start, int length) {
					if (null != className) className.append(text, start, length);
				}

				public void endElement(String uri, String localName, String name) throws SAXException {
					if ("class".equals(name) && false == isEnum(className.toString().trim(), configClass.getClassLoader())) {
						throw new SAXException(className + " is not an enum");
					}
				}
			});
			return true;
		} catch (Exception e) {
			listener.exceptionThrown(e);
			return false;
		}
	}

	private static void addBeanTypes(Class type, Set types) {
		if (type.isPrimitive() || false == types.add(type.getName())) return;
		try {
			PropertyDescriptor[] properties = Introspector.getBeanInfo(type).getPropertyDescriptors();
			for (int i = 0; i < properties.length; i++) {
				if (null != properties[i].getReadMethod() && null != properties[i].getWriteMethod()) {
					addBeanTypes(properties[i].getPropertyType(), types);
				}
			}
		} catch (IntrospectionException e) {
			// a type without bean properties
		}
	}

	private static boolean isEnum(String className, ClassLoader loader) {
		try {
			return Class.forName(className, false, loader).isEnum();
		} catch (ClassNotFoundException e) {
			return false;
		}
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
