// Stand-in for the host's resource-API data response: the mime type a session gives and its properties.
package com.qnext.service.resource;

import java.util.Map;

public class DataResponse {
	private final String mimeType;
	private final Map properties;

	public DataResponse(String mimeType, Map properties) {
		this.mimeType = mimeType;
		this.properties = properties;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Map getProperties() {
		return properties;
	}
}
