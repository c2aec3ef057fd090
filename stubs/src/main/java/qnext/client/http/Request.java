// Stand-in for the host's parsed HTTP request of a service: resource path, query parameters,
// headers (looked up without regard to case) and body. The parameters are those of the URL's query
// string followed by those of a form body; the "query" is the form body alone; a body that is not a
// form is a binary query.
package qnext.client.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Request {
	private static final String FORM_TYPE = "application/x-www-form-urlencoded";

	private final String method;
	private final String resource;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<String> headerKeys = new ArrayList<String>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> query = new LinkedHashMap<String, String>();
	private final byte[] body;

	/**
	 * @param method      GET, POST, ...
	 * @param path        the resource path, decoded (as URI.getPath())
	 * @param queryString the raw query string, without '?'; may be null
	 * @param headerMap   header name to its values; several values are joined with ", "
	 * @param body        the request body; may be null
	 */
	public Request(String method, String path, String queryString, Map<String, List<String>> headerMap, byte[] body) {
		this.method = method;
		this.resource = (null == path || path.isEmpty()) ? "/" : path;
		this.body = (null == body) ? new byte[0] : body;
		if (null != headerMap) {
			for (Map.Entry<String, List<String>> e : headerMap.entrySet()) {
				if (null == headers.put(e.getKey(), String.join(", ", e.getValue()))) {
					headerKeys.add(e.getKey());
				}
			}
		}
		parseForm(queryString, params);
		if (0 < this.body.length && getContentType().startsWith(FORM_TYPE)) {
			parseForm(new String(this.body, StandardCharsets.ISO_8859_1), query);
			for (Map.Entry<String, String> e : query.entrySet()) {
				params.putIfAbsent(e.getKey(), e.getValue());
			}
		}
	}

	public String getMethod() {
		return method;
	}

	public String getResource() {
		return resource;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public int countParams() {
		return params.size();
	}

	public String getParamKey(int index) {
		return new ArrayList<String>(params.keySet()).get(index);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public int countHeaders() {
		return headerKeys.size();
	}

	public String getHeaderKey(int index) {
		return headerKeys.get(index);
	}

	public String getQuery(String name) {
		return query.get(name);
	}

	public int countQuery() {
		return query.size();
	}

	public String getQueryKey(int index) {
		return new ArrayList<String>(query.keySet()).get(index);
	}

	/** The character set of the body (Content-Type charset), UTF-8 when none is given. */
	public String getEncoding() {
		for (String part : getContentType().split(";")) {
			part = part.trim();
			if (part.regionMatches(true, 0, "charset=", 0, 8)) {
				return part.substring(8).replace("\"", "");
			}
		}
		return "UTF-8";
	}

	public boolean isMultipart() {
		return getContentType().regionMatches(true, 0, "multipart/", 0, 10);
	}

	public boolean isBinaryQuery() {
		return 0 < body.length && !getContentType().startsWith(FORM_TYPE);
	}

	public byte[] getBinaryQuery() {
		return body;
	}

	private String getContentType() {
		String type = headers.get("Content-Type");
		return (null == type) ? "" : type.trim().toLowerCase();
	}

	private void parseForm(String text, Map<String, String> target) {
		if (null == text || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(-1 == eq ? pair : pair.substring(0, eq));
			String value = -1 == eq ? "" : decode(pair.substring(eq + 1));
			target.putIfAbsent(key, value);
		}
	}

	private String decode(String text) {
		try {
			return URLDecoder.decode(text, getEncoding());
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
