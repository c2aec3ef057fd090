/*
 * Exposes a client's server thread id, active thread id and extra data.
 */
package qnext.external.services.common.base;

public interface ThreadInfo{

	public int getServerId();
	public int getActiveThreadId();	
	
    public Object getExtraData();
}
