// Stand-in for the host's resource-API node: a named node of a service's tree with a resource and data.
package com.qnext.service.resource;

public interface INode {
	String getName() throws ResourceException;

	INode getParent() throws ResourceException;

	INode[] getChildren() throws ResourceException;

	INode getChild(int index) throws ResourceException;

	int getChildCount() throws ResourceException;

	IResource getResource() throws ResourceException;

	/** A session on the node's data in the first of the requested forms the node can give. */
	IDataSession getDataSession(DataRequest[] requests) throws ResourceException;

	String getUniqueIdentifier();
}
