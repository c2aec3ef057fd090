// Stand-in for the host's handle of another client attached to the same zone (opaque to services).
package qnext.client.implement;

public class PeerClient {
}
