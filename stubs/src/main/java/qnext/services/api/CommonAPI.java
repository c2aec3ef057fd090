// Stand-in for the host's API common to a service's server and client: the zone (the shared
// service instance) and the account folder, where the instance data is kept in instance.properties.
// The account folder is the one the host sets, else the system property qnext.home, else ~/.qnext.
package qnext.services.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class CommonAPI extends BaseAPI {
	private final String zoneName = "Jukebox";
	private String accountPath;

	public String getZoneName() {
		return zoneName;
	}

	public void setAccountPath(String accountPath) {
		this.accountPath = accountPath;
	}

	public String getAccountPath() {
		String home = (null != accountPath) ? accountPath
				: System.getProperty("qnext.home", new File(System.getProperty("user.home"), ".qnext").getPath());
		new File(home).mkdirs();
		return home;
	}

	public synchronized Object getInstanceData(String key) {
		return loadInstanceData().getProperty(key);
	}

	public synchronized void setInstanceData(String key, Object value, boolean encode) {
		Properties data = loadInstanceData();
		if (null == value) data.remove(key);
		else data.setProperty(key, value.toString());
		try (OutputStream out = new FileOutputStream(instanceFile())) {
			data.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private File instanceFile() {
		return new File(getAccountPath(), "instance.properties");
	}

	private Properties loadInstanceData() {
		Properties data = new Properties();
		if (instanceFile().isFile()) {
			try (InputStream in = new FileInputStream(instanceFile())) {
				data.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return data;
	}
}
