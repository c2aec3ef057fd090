// Stand-in for the host's API of a service's configuration: what the server and client sides have
// in common (account folder, instance data, skin) and the host's icons.
package qnext.services.api;

public class ConfigurationAPI extends CommonAPI {
	private final IconAPI icons = new IconAPI();

	public IconAPI getIconAPI() {
		return icons;
	}
}
