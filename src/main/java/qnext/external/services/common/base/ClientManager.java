package qnext.external.services.common.base;

import java.util.Hashtable;

import qnext.external.services.common.network.NodeEntry;
import qnext.external.services.common.network.NodeRegistry;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.resources.tracking.ResourceTracker;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * ClientManager maps the thread IDs of peers to their KBaseClient objects,
 * creating new ones through an optional ClientFactory.
 */
public class ClientManager implements Disposable
{
	/**
	 * These state constants are not referenced by any code in this class.
	 */
	public static final	int STATE_IDLE				=	0;
	public static final	int STATE_ACTIVE			=	1;
	public static final	int STATE_CLOSED			=	2;
	
	/**
	 * Keys are Integer thread IDs and values are KBaseClient objects. The table is set to null by
	 * closeAll, and every accessor checks for that.
	 */
	protected Hashtable clientTable;
	protected ClientFactory factory;
	protected CommonAPI api;
	
	/**
	 * ClientManager constructor which sets factory to the specified ClientFactory.
	 * 
	 * @param api for the client.
	 * @param factory used to create new KBaseClient objects.
	 */
	public ClientManager(CommonAPI api, ClientFactory factory)
	{
		clientTable = new Hashtable();
		this.factory = factory;
		this.api = api;
		
		// Paired with the ResourceTracker.release call in closeAll, so each manager should be
		// closed exactly once.
		ResourceTracker.acquire();
	}
	
	/**
	 * ClientManager constructor which by default sets factory to null.
	 * 
	 * @param api for the client.
	 */
	public ClientManager(CommonAPI api)
	{
		clientTable = new Hashtable();
		factory = null;
		this.api = api;
		
		ResourceTracker.acquire();
	}
	
	/**
	 * <big><b>getCurrentThreadID</b> returns the ID for the current thread.</big>
	 * <p>
	 * 
     * @return integer ID of the current thread 
     * 
     * @see #getZoneName
	 */
	public int getCurrentThreadID()
	{
		return(getThreadID(api));
	}
	
	/**
	 * Returns the thread ID of the local user from ServiceAPI or ClientAPI.
	 * 
	 * @param api for the client.
	 * @return integer thread ID, or -1 if it is not available.
	 */
	public static int getThreadID(CommonAPI api)
	{
		// -1 means no ID is available. It is returned for a null api and for an api that is
		// neither a ServiceAPI nor a ClientAPI.
		int result = -1;
		
		if (null != api) {
			if (api instanceof ServiceAPI) {
				ServiceAPI serviceAPI = (ServiceAPI)api;
				result = serviceAPI.getServerThreadID();
				
			} else if (api instanceof ClientAPI) {
				ClientAPI clientAPI = (ClientAPI)api;
				result = clientAPI.getClientThreadID();
			}
		}
		else {
			DebugLog.log("getUserID called with null api", DebugLog.Level.WARN, false);
		}
		
		return(result);
	}
	
	/**
	 * Returns the currently active thread (peer) ID from ClientAPI or ServiceAPI.
	 * 
	 * @param api for the client.
	 * @param peer node
	 * @return integer active thread ID.
	 */
	public static int getActiveThreadID(CommonAPI api, BroadcastNode peer)
	{
		// -1 is returned when api or peer is null, or when api is of neither known type. Callers
		// treat -1 as "no client".
		int result = -1;
		
		if ((null != api) && (null != peer)) {
			if (api instanceof ServiceAPI) {
				ServiceAPI serviceAPI = (ServiceAPI)api;
				result = serviceAPI.getActiveThreadID(peer);
				
			} else if (api instanceof ClientAPI) {
				ClientAPI clientAPI = (ClientAPI)api;
				result = clientAPI.getActiveThreadID(peer);
			}
		}
		else {
			DebugLog.log("getActiveThreadID called with null api or broadcastNode", DebugLog.Level.WARN, false);
		}
		
		return(result);
	}
	
	/**
	 * <big><b>findThreadID</b> finds the current thread without logging a missing api.</big>
	 * <p>
	 * 
     * @return int ID of the current thread 
     * 
     * @see #getCurrentThreadID
	 */
	public static int findThreadID(CommonAPI api)
	{
		int result = -1;
		
		// A null api fails both instanceof tests, so it quietly yields -1.
		if (api instanceof ServiceAPI) {
			ServiceAPI serviceAPI = (ServiceAPI) api;
			result = serviceAPI.getServerThreadID();
			
		} else if (api instanceof ClientAPI) {
			ClientAPI clientAPI = (ClientAPI) api;
			result = clientAPI.getClientThreadID();
		}
		
		return(result);
	}
	
	/**
	 * Returns the name of the zone from the ClientAPI or ServiceAPI.
	 * 
	 * @param api for the client.
	 * @return the name of the zone.
	 */
	public static String getZoneName(CommonAPI api)
	{
		String result;
		
		result = api.getZoneName();
		
		return(result);
	}
	
	/**
	 * Returns the name of the zone associated with the api object.
	 * @return the name of the zone.
	 */
	public String getZoneNameOfApi()
	{
		return(getZoneName(api));
	}
	
	/**
	 * Returns the user name from the ClientAPI or ServiceAPI given the specified user ID.
	 * 
	 * @param api for the client.
	 * @param userID for which to find the user name.
	 * @return the name of the specified user ID; can be null
	 */
	protected static String getUserName(CommonAPI api, int userID)
	{
		String result = null;
		
		if (userID != -1) {
			// For a ClientAPI the local client's name is returned, whatever userID is.
			if (api instanceof ServiceAPI) {
				ServiceAPI serviceAPI = (ServiceAPI) api;
				result = serviceAPI.getUser(userID);
				
			} else if (api instanceof ClientAPI) {
				ClientAPI clientAPI = (ClientAPI) api;
				result = clientAPI.getClientName();
			}
		}
		
		return(result);
	}
	
	/**
	 * Synchronized so that the lookup and the put act as one step. Two calls for the same peer
	 * thread therefore never create two clients.
	 */
	public synchronized KBaseClient getOrCreateClient(boolean isLeader, BroadcastNode peer, Object peerData)
	{
		KBaseClient result = null;
		
		int activeThreadID = getActiveThreadID(api, peer);
		
		// Returns null after closeAll, or when the peer has no active thread ID.
		if ((null != clientTable) && (activeThreadID != -1)) {
			Integer peerThreadID = new Integer(activeThreadID);
			
			// First, search the hash table for an existing KBaseClient instance which is
			// associated with the specified peer's thread ID or else create a new
			// KBaseClient instance which will handle it.
			
			Object obj = clientTable.get(peerThreadID);
			if (null != obj) {
				// A value that is not a KBaseClient is treated as missing and gets replaced by a
				// new client below.
				if (obj instanceof KBaseClient) {
					result = ((KBaseClient)obj);
				}
			}
			
			if (null == result) {
				if (null != factory) {
					result = factory.newClientObject(api, peer, peerData);
					
				} else {
					result = new KBaseClient(api, peer);
				}
				
				clientTable.put(peerThreadID, result);
			}
			if (null != result) {
				// This runs for both found and newly created clients, so every call registers the
				// peer's node.
				result.createNodeEntry(isLeader, peer);
				// A client that refuses dispatch is dropped from the table and its nodes are
				// released, and the caller gets null.
				if (false == result.allowsDispatch()) {
					removeClient(result.getActiveThreadId());
					result = null;
				}
			}
		}
		
		return(result);
	}
	
	public synchronized KBaseClient getClient(BroadcastNode peer, Object peerData)
	{
		return(getOrCreateClient(NodeRegistry.DEFAULT_LEADER, peer, peerData));
	}
	
	public synchronized NodeEntry getPeerConnection(BroadcastNode peer)
	{
		NodeEntry result = null;
		
		KBaseClient sender = findClient(peer);
		if (null != sender) {
			// This removes the peer's entry from the client's registry, not just a lookup.
			result = sender.getNodeRegistry().removeEntry(peer);
			// The client is dropped once its last node is gone
			if (sender.getNodeRegistry().getEntryCount() == 0) {
				removeClient(sender.getActiveThreadId());
			}
		}
		
		return(result);
	}
	
	public synchronized KBaseClient removeClient(int threadID)
	{
		KBaseClient result = null;
		
		if ((null != clientTable) && (threadID != -1)) {
			Integer peerThreadID = new Integer(threadID);
			// Removal releases the client's nodes, so the returned client should not be reused for
			// dispatch.
			result = (KBaseClient)clientTable.remove(peerThreadID);
			if (null != result) {
				result.releaseNodes();
			}
		}
		
		return(result);
	}
	
	public synchronized KBaseClient lookupClient(int threadID)
	{
		KBaseClient result = null;
		
		if ((null != clientTable) && (threadID != -1)) {
			Integer peerThreadID = new Integer(threadID);
			result = (KBaseClient)clientTable.get(peerThreadID);
		}
		
		return(result);
	}

	public int getClientCount()
	{
		if (null == clientTable)
			 return(0);
		 else {
			 return(clientTable.size());
		 }
	}
	
	/**
	 * This method is not synchronized itself. The table access is guarded inside lookupClient.
	 */
	public KBaseClient findClient(BroadcastNode peer)
	{
		KBaseClient result = null;
		
		int threadID = getActiveThreadID(api, peer);
		result = lookupClient(threadID);
		
		return(result);
	}
	
	/**
	 * Forwards the data to the client of the peer.
	 * 
	 * @return 0 if dispatched, 1 if no client was found, 2 if the dispatch failed.
	 */
	public int parseNodeData(BroadcastNode peer, Object nodeData)
	{
		int result = 1;
		
		KBaseClient dispatch = findClient(peer);
		
		if (null != dispatch) {
			// For example, a found client whose dispatch returns false gives 2, and a missing
			// client gives 1.
			result = dispatch.dispatchNodeData(peer, nodeData) ? 0 : 2;
		}
		
		return(result);
	}
	
	public synchronized void closeAll()
	{
		// Clients are disposed before the table is dropped. After this, lookups return null and
		// getClientCount returns 0.
		CollectionUtils.disposeAll(clientTable);
		clientTable = null;
		
		ResourceTracker.release();
	}

	public void dispose() { closeAll(); }

}
