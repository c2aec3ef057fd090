package qnext.external.services.jukebox.commands;

import java.util.Iterator;
import java.util.Map;

import qnext.external.services.jukebox.config.settings.JukeboxSettings;

/**
 * Applies the updates a peer sends to the settings of its session.
 */
public final class ResultProcessor {

	private ResultProcessor() {
	}

	/**
	 * Stores each value of the updates, by name, as a setting of the session.
	 */
	public static void process(Map updates, String sessionKey, JukeboxSettings settings) {
		for (Iterator it = updates.entrySet().iterator(); it.hasNext();) {
			Map.Entry update = (Map.Entry) it.next();
			settings.set(sessionKey, (String) update.getKey(), update.getValue());
		}
	}
}
