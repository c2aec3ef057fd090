// Stand-in for the host's resource-API data request: the mime type asked for and the request's properties.
package com.qnext.service.resource;

import java.util.Map;

public class DataRequest {
	private final String preferredType;
	private final Map properties;

	public DataRequest(String preferredMime, Map properties) {
		this.preferredType = preferredMime;
		this.properties = properties;
	}

	public Map getProperties() {
		return properties;
	}

	public String getPreferredType() {
		return preferredType;
	}
}
