// Stand-in for the host's peer-node API: what CommonAPI.accessPeerNodeAPI(name) hands out (the file
// transfer is one).
package qnext.client.implement;

public interface PeerNodeAPI {
}
