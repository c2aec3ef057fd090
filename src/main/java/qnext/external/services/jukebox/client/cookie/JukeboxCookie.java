package qnext.external.services.jukebox.client.cookie;

import java.util.HashMap;
import java.util.Map;

/**
 * What the client keeps between its runs (the "JBCookie" configuration): the view state, as properties
 * by name (table columns, active view, splitter position).
 */
public class JukeboxCookie
{
	private Map properties = new HashMap();

	public Map getProperties() { return properties; }

	public void setProperties(Map properties) { this.properties = properties; }
}
