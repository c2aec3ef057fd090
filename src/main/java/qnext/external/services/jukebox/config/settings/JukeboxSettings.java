package qnext.external.services.jukebox.config.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the sessions of a jukebox: values by session and name.
 */
public class JukeboxSettings {

	private final Map values = new HashMap();

	public synchronized Object get(String sessionKey, String name) {
		return values.get(sessionKey + '/' + name);
	}

	public synchronized void set(String sessionKey, String name, Object value) {
		values.put(sessionKey + '/' + name, value);
	}
}
