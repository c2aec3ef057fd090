package qnext.external.services.common.data.result;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a peer has cached for a node, by tag key.
 */
public class CachedResult extends DataResult {

	private final Map values;

	public CachedResult(Map values) {
		this.values = new HashMap(values);
	}

	public Object getValue(String tag) {
		return values.get(tag);
	}
}
