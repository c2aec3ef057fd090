/*
 * Holds client state for a service: the API, the server and active thread ids, the active thread's
 * user name, a registry of broadcast node entries and a data handler. dispatchNodeData looks up
 * the node's entry, converts the data and hands it to the handler with the thread listener, whose
 * writes land back in the registry. processState and releaseNodes share the instance lock.
 */
package qnext.external.services.common.base;

import qnext.external.services.common.network.DataHandler;
import qnext.external.services.common.network.NodeEntry;
import qnext.external.services.common.network.NodeListener;
import qnext.external.services.common.network.NodeRegistry;
import qnext.external.services.common.network.ValueAcceptor;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

/**
 * Implementation of zone side/base client logic
 */
public class KBaseClient implements NodeListener, ThreadInfo, Disposable {

    protected CommonAPI             api;

    protected int                   serverThreadId;
    protected int                   activeThreadId;
    protected String                threadLabel;

    protected NodeRegistry          nodeRegistry;
    protected ValueAcceptor         threadListener;

    protected DataHandler			dataHandler;
    
    /**
     * The ids and the label are resolved once here; isOnServerThread and getThreadLabel return
     * these cached values.
     */
    protected KBaseClient(CommonAPI api, BroadcastNode node) {
        this.api = api;

        nodeRegistry	= new NodeRegistry();
        threadListener	= new ValueAcceptorImpl();

        //
        //  Now we have to find thread and server ids
        //

        serverThreadId = ClientManager.findThreadID(api);
        activeThreadId = ClientManager.getActiveThreadID(api, node);
        threadLabel    = ClientManager.getUserName(api, activeThreadId);
    }

    public boolean isOnServerThread() {
        return serverThreadId == activeThreadId;
    }

    protected boolean allowsDispatch() {
        return true;
    }

    public NodeRegistry getNodeRegistry() {
        return nodeRegistry;
    }

    public ValueAcceptor getThreadListener() {
        return threadListener;
    }
    
    public void setDataHandler(DataHandler dataHandler) {
    	this.dataHandler	= dataHandler;
    }
    
    
    /**
     * Queries ClientManager.getThreadID on every call instead of returning the serverThreadId
     * cached by the constructor.
     */
    public int getServerId() {
        return ClientManager.getThreadID(api);
    }

    public String getServerLabel() {
        return ClientManager.getUserName(api, ClientManager.getThreadID(api));
    }

    public int getActiveThreadId() {
        return activeThreadId;
    }

    public String getThreadLabel() {
        return threadLabel;
    }

    public String getDisplayName() {
        return ClientManager.getZoneName(api);
    }

    public Object getExtraData() {
        return null;
    }

    public Object getExtraState() {
        return null;
    }
    
    
    
    public boolean dispatchNodeData(BroadcastNode node, Object data) {

    	boolean retVal			= false;
    	// Returns false without converting when the node has no registered entry or no handler has
    	// been set.
    	NodeEntry nodeEntry		= nodeRegistry.findEntry(node);

    	if (null != nodeEntry) {

    		if (null != dataHandler) {

    			//
    			// Data that could not be converted is rejected
    			//
    			Object value	= nodeEntry.convert(data);

    			// A null payload is still passed on, but a non-null payload that converts to null
    			// is rejected.
    			if (null != data && null == value) return false;

    			retVal			= dataHandler.handleData(
    					getThreadListener(), this, nodeEntry.getSlot(), value);
    		} 
    	}

    	return retVal;
    }


    public synchronized boolean processState(Object nodeSet) {
        boolean retVal	= false;

        // Only a ClientAPI supplies state to the registry; any other API leaves the result false.
        if (api instanceof ClientAPI) {
            ClientAPI server	= (ClientAPI)api;
            retVal				= nodeRegistry.updateState(server, nodeSet);
        }
        return retVal;
    }

   protected NodeEntry createNodeEntry(boolean ome, BroadcastNode node) {
	   return nodeRegistry.createEntry(ome, node);
	}    

    public synchronized void releaseNodes() {
    	CollectionUtils.dispose(nodeRegistry);
    }

    public void dispose() { releaseNodes(); }


    /**
     * Given to the data handler as its listener: accept writes at offset 0 of the registry,
     * acceptAt at the given offset.
     */
    private class ValueAcceptorImpl implements ValueAcceptor {

        public boolean accept(Object value) {
            return acceptAt(0, value);
        }

        public boolean acceptAt(int paramOffset, Object value) {
            return nodeRegistry.setValue(paramOffset, value);
        }
    }
}
