// Stand-in for the host's API of a service's client.
package qnext.services.api;

public class ClientAPI extends CommonAPI {
}
