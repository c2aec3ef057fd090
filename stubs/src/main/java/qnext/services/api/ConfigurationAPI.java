// Stand-in for the host's API of a service's configuration.
package qnext.services.api;

public class ConfigurationAPI extends BaseAPI {
}
