// Stand-in for the host's API common to a service's server and client.
package qnext.services.api;

public class CommonAPI extends BaseAPI {
}
