/*
 * Adapts one duid to the INode tree interface by handing most calls back to its ResourceService,
 * which fetches the data node and builds parent, child, resource and session objects. The node
 * holds only the service link and the duid, so every call asks the service again and nothing is
 * cached here. The root duid is special-cased with a fixed name and no parent lookup. When
 * ResourceService.TRACE is on, each result is logged, and opening a data session is also timed.
 */
package qnext.external.services.common.data.resource;

import com.qnext.service.resource.DataRequest;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.INode;
import com.qnext.service.resource.IResource;
import com.qnext.service.resource.ResourceException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;

/**
 * DataNode.
 *
 *
 */
public class DataNode implements INode
{
	/** Backward link */
	protected ResourceService service;
	/** The unique identifier of node */
	private Duid duid;

	/**
	 * Create DataNode from it backward link and duid, that give access to container of properties.
	 * 
	 * @param service
	 * @param duid
	 * @throws NullPointerException if the identifier is null
	 */
	public DataNode(ResourceService service, Duid duid)
	{
		if (null == duid)
		{
			throw new NullPointerException("duid");
		}
		this.service = service;
		this.duid = duid;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() throws ResourceException
	{
		// The root gets a fixed name without asking the service; any other duid is named by
		// service.describe, which in the base ResourceService returns an empty string.
		if (duid.equals(NodeSettings.ROOT_DUID))
		{
			return "Root";
		}
		return service.describe(duid);
	}

	/**
	 * {@inheritDoc}
	 */
	public INode getParent() throws ResourceException
	{
		INode parent = null;
		// The root has no parent, so null is returned for it without any service fetch.
		if (!duid.equals(NodeSettings.ROOT_DUID))
		{
			parent = service.getParentNode(this);
		}
		if (ResourceService.TRACE)
		{
			ResourceService.log("getParent of " + this + ": " + parent);
		}
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public INode[] getChildren() throws ResourceException
	{
		INode[] result = service.fetchChildNodes(this);
		if (ResourceService.TRACE)
		{
			// Logs the child count, or <NULL> when an overriding service returned no array.
			ResourceService.log("getChildren of " + this + ": " + (null != result ? Integer.valueOf(result.length) : "<NULL>"));
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public INode getChild(int i) throws ResourceException
	{
		INode result = service.fetchChildNode(this, i);
		if (ResourceService.TRACE)
		{
			ResourceService.log("getChild " + i + " of " + this + ": " + result);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getChildCount() throws ResourceException
	{
		int i = service.countChildren(duid);
		if (ResourceService.TRACE)
		{
			ResourceService.log("getChildCount of " + this + ": " + i);
		}
		return i;
	}

	/**
	 * {@inheritDoc}
	 */
	public IResource getResource() throws ResourceException
	{
		IResource result = service.createResource(duid);
		if (ResourceService.TRACE)
		{
			ResourceService.log("getResource of " + this + ": " + result);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public IDataSession getDataSession(DataRequest[] requests) throws ResourceException
	{
		// The clock is read only when tracing, so untraced calls skip it; the elapsed milliseconds
		// go into the log line.
		long time = ResourceService.TRACE ? System.currentTimeMillis() : 0L;
		IDataSession result = service.openSession(duid, requests);
		if (ResourceService.TRACE)
		{
			ResourceService.log("getDataSession of " + this + " [" + (System.currentTimeMillis() - time) + " ms]: " + result);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUniqueIdentifier()
	{
		// The duid's string form serves as the unique identifier and, through toString, as the
		// text in every trace line.
		return duid.toString();
	}

	/**
	 * The unique identifier of the node.
	 */
	public Duid getDuid()
	{
		return duid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return getUniqueIdentifier();
	}
}
