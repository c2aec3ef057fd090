// Stand-in for the host's skin API: the handle of a host window's skin.
package qnext.services.api;

public class SkinAPI {
}
