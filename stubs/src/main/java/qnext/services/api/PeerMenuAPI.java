// Stand-in for the host's API of a peer menu.
package qnext.services.api;

public class PeerMenuAPI extends BaseAPI {
}
