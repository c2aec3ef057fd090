// Stand-in for the host's debug property file: <name>.properties in the host's home folder
// (system property qnext.home, else ~/.qnext); a missing file has no properties.
package qnext.services.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DebugPropertyFile {
	private final Properties properties = new Properties();

	public DebugPropertyFile(String name) throws IOException {
		String home = System.getProperty("qnext.home", new File(System.getProperty("user.home"), ".qnext").getPath());
		File file = new File(home, name + ".properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
