// Stand-in for the host's resource-API resource: the mime types a node's data comes in, their properties, its size.
package com.qnext.service.resource;

import java.util.Map;

public interface IResource {
	String[] getMimeTypes() throws ResourceException;

	Map getProperties(String mimeType) throws ResourceException;

	/** Size in bytes, -1 if unknown. */
	long getSize();
}
