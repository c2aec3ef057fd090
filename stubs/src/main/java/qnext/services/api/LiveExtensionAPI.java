// Stand-in for the host's API of a live extension.
package qnext.services.api;

public class LiveExtensionAPI extends BaseAPI {
}
