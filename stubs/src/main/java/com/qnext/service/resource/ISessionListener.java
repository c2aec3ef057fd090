// Stand-in for the host's resource-API session listener (registered on an IService; no member is called).
package com.qnext.service.resource;

public interface ISessionListener {
}
