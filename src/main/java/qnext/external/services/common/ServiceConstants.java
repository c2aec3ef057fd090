package qnext.external.services.common;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Descriptor of a service: identifications and versions of its server, client and configuration sides,
 * its icons, names, flags, limits and messages. A service fills the fields in its constructor.
 */
public abstract class ServiceConstants
{
	protected String	serverIdentification;
	protected String	clientIdentification;
	protected String	configurationIdentification;
	protected String	version;

	// 1 = configuration name, 2 = client name, 3 = service name
	protected String[]	texts		= new String[4];
	// messages by number, e.g. 2 = versions are incompatible
	protected String[]	messages	= new String[4];
	// icon resources by number: 1 = configuration, 2 = wizard, 3 = contact
	protected String[]	icons		= new String[4];

	// 1 = main, 2 = supporting, 4 = instanced, 8 = instanced content service
	protected int		flags;
	protected boolean	contentShared;
	protected boolean	autoConnect;
	protected int		maxConnections	= 1;
	protected Dimension	minimumSize		= new Dimension(400, 300);
	protected Insets	defaultLocation	= new Insets(0, 0, 0, 0);
	protected String	stringPrefix;
	protected String	skinDirectory;
	protected String	cachePrefix;

	public String getServerIdentification() { return serverIdentification; }

	public String getServerVersion() { return version; }

	public String getClientIdentification() { return clientIdentification; }

	public String getClientVersion() { return version; }

	public String getConfigurationIdentification() { return configurationIdentification; }

	public String getConfigurationVersion() { return version; }

	/** The client side's identification. */
	public String getIdentification() { return getClientIdentification(); }

	/** The client side's version. */
	public String getVersion() { return getClientVersion(); }

	/**
	 * The icon of the given number, a resource of the given class; a blank icon when there is none.
	 */
	public Icon getIcon(Class owner, int index)
	{
		URL url = (null == icons[index]) ? null : owner.getResource(icons[index]);

		return (null != url) ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	public boolean isContentShared() { return contentShared; }

	public String getText(int index) { return texts[index]; }

	public String getMessage(int index) { return messages[index]; }

	public boolean hasFlag(int flag) { return 0 != (flags & flag); }

	public String getStringPrefix() { return stringPrefix; }

	public Insets getDefaultLocation() { return defaultLocation; }

	public int getMaxConnections() { return maxConnections; }

	public boolean isAutoConnect() { return autoConnect; }

	public Dimension getMinimumSize() { return minimumSize; }

	public String getSkinDirectory() { return skinDirectory; }

	public String getCachePrefix() { return cachePrefix; }
}
