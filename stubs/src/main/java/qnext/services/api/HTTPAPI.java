// Stand-in for the host's API of a service's web pages.
package qnext.services.api;

public class HTTPAPI extends BaseAPI {
}
