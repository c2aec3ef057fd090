// Stand-in for the host's API of a service's server.
package qnext.services.api;

public class ServiceAPI extends CommonAPI {
}
