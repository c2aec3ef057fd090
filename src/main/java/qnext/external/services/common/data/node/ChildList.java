/*
 * A tree node holding an ordered list of children, each a VersionedItem with id, type and version,
 * together with MediaProperties. Its fields stream after the base node's fields as a count, the
 * entries, then the properties.
 */
package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * A node that lists its children, each by its id, type and version, in order, and has properties.
 */
public class ChildList extends TreeNode2 {

	/**
	 * The children of a list node.
	 */
	public static class Entries {
		private final List items = new ArrayList();

		public int getCount() {
			return items.size();
		}

		public Duid getDuid(int index) {
			return get(index).getDuid();
		}

		public VersionedItem get(int index) {
			return (VersionedItem) items.get(index);
		}

		/**
		 * The index of a child, -1 if it is not listed.
		 */
		public int find(Duid duid) {
			// A linear scan by id; when an id is listed twice, the first index is returned.
			for (int i = 0; i < items.size(); i++) {
				if (getDuid(i).equals(duid)) {
					return i;
				}
			}
			return -1;
		}

		/** The number of children of the type. */
		public int countOf(Tuid tuid) {
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				count += tuid.equals(get(i).getTuid()) ? 1 : 0;
			}
			return count;
		}

		public void add(VersionedItem item) {
			// Keeps a new VersionedItem built from the given one, not the caller's object itself.
			items.add(new VersionedItem(item));
		}
	}

	private Entries children = new Entries();
	private MediaProperties properties = new MediaProperties();

	public ChildList(NodeSpec spec) {
		super(spec);
	}

	public Entries getChildList() {
		return children;
	}

	public MediaProperties getProperty() {
		return properties;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Base fields come first; readFields reads them back in this same order.
		super.writeFields(out);
		// The count precedes the entries so readFields knows how many to take.
		out.writeInt(children.getCount());
		for (int i = 0; i < children.getCount(); i++) {
			((VersionedItem) children.items.get(i)).writeTo(out);
		}
		properties.writeTo(out);
	}

	@Override
	protected void readFields(DataReader in) throws IOException {
		super.readFields(in);
		// Entries are gathered in a fresh list and swapped in only after all are read, so an
		// IOException while reading them leaves the old children in place.
		Entries read = new Entries();
		// A count of zero or below reads no entries.
		for (int count = in.readInt(); count > 0; count--) {
			read.items.add(VersionedItem.readItem(in));
		}
		children = read;
		// Read into a fresh object for the same reason: a failure leaves the old properties in
		// place.
		MediaProperties readProperties = new MediaProperties();
		readProperties.readFrom(in);
		properties = readProperties;
	}
}
