package qnext.external.services.common.data.resource;

import com.qnext.service.resource.DataRequest;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.INode;
import com.qnext.service.resource.IResource;
import com.qnext.service.resource.IService;
import com.qnext.service.resource.ISessionListener;
import com.qnext.service.resource.ResourceException;

import java.util.Collection;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.queue.RequestWaiter;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.async.event.result.ResultEvent;

/**
 * Taking responsibility for DataNode constructions.
 *
 *
 */
public abstract class ResourceService implements IService
{
    /** 0 while running; 1 after markLoading, when no more data nodes are fetched. */
    private int state = 0;
    /**
     * This is read once when the class loads, so tracing cannot be switched on or off at run time.
     */
    public static final boolean TRACE = DebugLog.getBooleanProperty("TraceServiceResourceAPI", false);

    /** */
    protected PinTree cache;

    /**
     * Create new instance.
     */
    public ResourceService()
    {
        cache = new PinTree();
    }

    public abstract SendNodeSet createSendService();

    /**
     * {@inheritDoc}
     */
    public void addSessionListener(ISessionListener listener)
    {
        // Not implemented
    }

    /**
     * {@inheritDoc}
     */
    public void removeSessionListener(ISessionListener listener)
    {
        // Not implemented
    }

    /**
     * {@inheritDoc}
     */
    public final INode findNode(String identifier)
    {
        // A node is returned only if its data node can be fetched. Otherwise the result is null.
        Duid duid = Duid.fromString(identifier);
        INode node = null;
        if (null != fetchDataNode(duid))
        {
            node = createNode(duid, null);
        }
        if (TRACE)
        {
            log("Find node " + identifier + ": " + node);
        }

        return node;
    }

    /**
     * Fetching data node for duid.
     *
     * @param duid
     * @return the data node, or null once the service is stopped
     */
    public TreeNode2 fetchDataNode(Duid duid)
    {
        // Once stopped, nothing is submitted and null is returned.
        if (1 == state)
        {
            return null;
        }
        SendNodeSet service = createSendService();
        // The root is initialised on first use, when the send service does not yet map it. If that
        // fails, the failure is logged and the fetch goes on.
        if (duid.equals(NodeSettings.ROOT_DUID) && null == (NodeSettings) service.duidToNode(duid))
        {
            try
            {
                service.initRoot();
            }
            catch (DataException e)
            {
                DebugLog.logException(e);
            }
        }
        ResultWaiter waiter = new ResultWaiter(cache, service);
        NodeRequest request = new NodeRequest(duid, waiter, true);
        cache.submit(service, request);
        // The waiter is polled every 10 ms, so a stop through markLoading ends the wait within
        // about one interval even if no result arrives.
        while (!waiter.isDone())
        {
            synchronized (waiter)
            {
                // Stop waiting once the service has been stopped.
                if (1 == state)
                {
                    return null;
                }
                try
                {
                    waiter.wait(10L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt does not end the wait. Only completion or a stop does.
                    DebugLog.logException(e);
                }
            }
        }
        return waiter.result;
    }

    /**
     * Create the node for the duid.
     */
    public INode createNode(Duid duid, INode parent)
    {
        return new DataNode(this, duid);
    }

    /**
     * {@inheritDoc}
     */
    public INode getRoot()
    {
        INode node = createNode(NodeSettings.ROOT_DUID, null);
        if (TRACE)
        {
            log("Request root: " + node);
        }
        return node;
    }

    /**
     * getParent support, get parent via another way, for example in a cache.
     *
     * @param dataNode
     *            to get parent of
     * @return the parent, or null to use the default lookup
     */
    public INode findCachedParent(TreeNode2 dataNode)
    {
        return null;
    }

    /**
     * Get the parent node of the data node.
     */
    public INode getParentNode(DataNode dataNode) throws PropertyException
    {
        TreeNode2 node = fetchDataNode(dataNode.getDuid());
        INode parent = findCachedParent(node);
        if (null != parent)
        {
            return parent;
        }
        try
        {
            // Take the first parent relation
            Collection relations = null == node ? null : node.getParentRelations();
            // A node that could not be fetched, or that has no relations, gets a null parent.
            if (null != relations)
            {
                parent = createNode((Duid) relations.iterator().next(), null);
            }
        }
        catch (DataException e)
        {
            throw new PropertyException("Cannot get parent of " + dataNode, e);
        }
        return parent;
    }

    /**
     * Name of the node with the duid.
     */
    public String describe(Duid duid)
    {
        return "";
    }

    /**
     * Get all children of the parent.
     *
     * @param parent
     * @return the children, or null to use the default lookup
     */
    public INode[] childNodesFor(TreeNode2 parent)
    {
        return null;
    }

    /**
     * Get all children of the data node.
     */
    public INode[] fetchChildNodes(DataNode dataNode)
    {
        TreeNode2 parent = fetchDataNode(dataNode.getDuid());
        // Subclasses may supply the children themselves. The ChildList lookup runs only when they
        // return null.
        INode[] children = childNodesFor(parent);
        if (null != children)
        {
            return children;
        }
        if (parent instanceof ChildList)
        {
            ChildList.Entries child = ((ChildList) parent).getChildList();
            int size = child.getCount();
            children = new INode[size];
            for (int i = 0; i < size; i++)
            {
                children[i] = createNode(child.getDuid(i), dataNode);
            }
        }
        // This never returns null. A node without a child list yields an empty array.
        if (null == children)
        {
            children = new INode[0];
        }
        return children;
    }

    /**
     * Get child node of a parent TreeNode.
     *
     * @param parent
     * @param i
     * @return the child, or null to use the default lookup
     */
    public INode childNodeFor(TreeNode2 parent, int i)
    {
        return null;
    }

    /**
     * Get the child at the index of the data node.
     */
    public INode fetchChildNode(DataNode dataNode, int i) throws PropertyException
    {
        TreeNode2 parent = fetchDataNode(dataNode.getDuid());
        INode child = childNodeFor(parent, i);
        if (null != child)
        {
            if (child instanceof DataNode)
            {
                if (null == ((DataNode) child).getDuid())
                {
                    throw new PropertyException("Child without DUID " + child);
                }
            }
            return child;
        }
        if (parent instanceof ChildList)
        {
            ChildList.Entries childList = ((ChildList) parent).getChildList();
            // An index at or past the child count gives null instead of an exception.
            if (i < childList.getCount())
            {
                return createNode(childList.getDuid(i), dataNode);
            }
        }
        return null;
    }

    public int getCachedChildCount(TreeNode2 parent)
    {
        return -1;
    }

    /**
     * Count the children of the node with the duid.
     */
    public int countChildren(Duid duid)
    {
        TreeNode2 node = fetchDataNode(duid);
        // A value of -1 from the hook means no cached count. The child list is counted instead,
        // and a node without one counts as 0.
        int size = getCachedChildCount(node);
        if (-1 != size)
        {
            return size;
        }
        size = 0;
        if (node instanceof ChildList)
        {
            ChildList.Entries ch = ((ChildList) node).getChildList();
            size = ch.getCount();
        }
        return size;
    }

    /**
     * Create the resource of the node with the duid.
     */
    public IResource createResource(Duid duid)
    {
        // By default the resource has no mime types and a size of -1.
        IResource resource = new MimeResource();
        return resource;
    }

    /**
     * Open a data session for the node with the duid.
     */
    public IDataSession openSession(Duid duid, DataRequest[] requests) throws ResourceException
    {
        // By default no session is opened. Services that serve data override this.
        return null;
    }

    /**
     * Mark the ResourceService as stopped, safely for concurrent callers.
     */
    public void markLoading()
    {
        // The state goes from 0 to 1 once and never back, so later calls change nothing.
        if (state == 0)
        {
            synchronized(this)
            {
                if (state == 0)
                    state = 1;
            }
        }
        else if (state == 1)
        {
            return;
        }
    }

    /**
     * Tracing.
     *
     * @param message
     */
    public static final void log(String message)
    {
        // Output goes to standard out only when tracing is on, so callers need not check TRACE
        // first.
        if (TRACE)
        {
            System.out.println("SRAPI: " + message);
        }
    }

    /**
     * Waiter for the fetched data node.
     */
    private static class ResultWaiter extends RequestWaiter
    {
        /** */
        TreeNode2 result;

        /** */
        public ResultWaiter(PinTree cache, SendNodeSet service)
        {
            super(cache, service);
        }

        /**
         * Event from node tree.
         *
         * @param event
         */
        @Override
        public void onResult(ResultEvent event)
        {
            // The node is stored before setDone, because fetchDataNode reads result as soon as it
            // sees the waiter done.
            result = (TreeNode2) event.getValue();
            setDone(true);
        }
    }
}
