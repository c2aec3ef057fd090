// Stand-in for the host's resource-API failure; subclasses give the message and the cause (initCause).
package com.qnext.service.resource;

public class ResourceException extends Exception {
	public ResourceException() {
	}
}
