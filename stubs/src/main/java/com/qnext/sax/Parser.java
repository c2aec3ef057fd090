// Stand-in for the host's skin XML parser, as far as its includes go: the stand-in skin reads each
// skin file on its own, so an include is only recorded.
package com.qnext.sax;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Parser {
	private static final Map<String, String> includes = new LinkedHashMap<String, String>();

	private Parser() {
	}

	public static synchronized void addInclude(String jar, String path) {
		includes.put(jar, path);
	}
}
