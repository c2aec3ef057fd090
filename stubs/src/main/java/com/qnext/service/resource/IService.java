// Stand-in for the host's resource-API service: the tree of nodes a service offers to other host components.
package com.qnext.service.resource;

public interface IService {
	void addSessionListener(ISessionListener listener);

	void removeSessionListener(ISessionListener listener);

	/** The node of a unique identifier, null if there is none. */
	INode findNode(String identifier);

	INode getRoot();
}
