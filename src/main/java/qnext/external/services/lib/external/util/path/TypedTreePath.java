/*
 * Extends Swing's TreePath so that each element added through the two-argument constructor has
 * exactly the runtime class of the element before it, which keeps one class along the path.
 * copyPath rebuilds paths one component at a time through that checked constructor, and relativeTo
 * uses it to re-root a descendant under another path. PathRange walks the components by index in
 * either direction to serve the KRange interface.
 */
package qnext.external.services.lib.external.util.path;

import javax.swing.tree.TreePath;

import qnext.external.services.lib.range.KRange;

public class TypedTreePath extends TreePath {
	
	private static final boolean STRICT = false;
	
	private static Class elementClass = null;
	
	/**
	 * <p>Creates new instance of TypedTreePath.</p>
	 * @param singlePath route of a length 1
	 */
	public TypedTreePath(Object singlePath) {
		super(singlePath);
	}
	
	/**
	 * <p>Creates new TypedTreePath</p>.
	 * @param parent TypedTreePath, may be null
	 * @param lastElement element of the given type, which should match type of parent contains
	 * @throws ClassCastException if the given parameter has different type comparing with
	 *         the parent one
	 */
	public TypedTreePath(TypedTreePath parent, Object lastElement) {
		// Classes must match exactly, so an instance of a subclass of the previous element's class
		// is also rejected with ClassCastException.
		super(parent, lastElement);
		if (null != parent) {
			if (lastElement.getClass() != parent.getLastPathComponent()
					.getClass()) {
				throw new ClassCastException(
						"Path elements should be with the same types");
			}
		}
	}
	
	/**
	 * Appends source components from beginFrom up to, but not including, endTo onto base; a null
	 * base starts a new path. Example: beginFrom 1 and endTo 3 append components 1 and 2, each
	 * through the class check.
	 */
	private static final TypedTreePath copyPath(final TypedTreePath base,
			final TypedTreePath source, final int beginFrom, final int endTo) {
		TypedTreePath newItem = base;
		for (int i = beginFrom; i < endTo; i++) {
			Object o = source.getPathComponent(i);
			newItem = new TypedTreePath(newItem, o);
		}
		return newItem;
	}
	
	public TypedTreePath subPath(TypedTreePath source, int beginFrom, int endTo) {
		return copyPath(this, source, beginFrom, endTo);
	}
	
	/**
	 * Creates iterator through this path
	 */
	public KRange getRange() {
		return rangeOf(this);
	}
	
	/**
	 * Creates iterator for the parent
	 */
	public KRange getParentRange() {
		// A single-element path has a null parent, which rangeOf then dereferences, throwing
		// NullPointerException.
		return rangeOf((TypedTreePath) getParentPath());
	}
	
	/**
	 * Covers every component of the path, from index 0 to the path count.
	 */
	private static final KRange rangeOf(TypedTreePath item) {
		return new PathRange(item, 0, item.getPathCount());
	}
	
	/**
	 * If this path lies under ancestor, the components below ancestor are appended onto dest.
	 * Example: this a/b/c/d, ancestor a/b and dest x give x/c/d. The same object as ancestor
	 * returns dest itself; a null ancestor, a path not longer than ancestor, or a different branch
	 * gives null.
	 */
	public TypedTreePath relativeTo(TypedTreePath ancestor, TypedTreePath dest) {
		TypedTreePath relPath = null;
		if (ancestor == this) {
			relPath = dest;
		} else if (null != ancestor) {
			final int mainLen = this.getPathCount();
			final int ancLen = ancestor.getPathCount();
			if (mainLen > ancLen) {
				TypedTreePath ref = this;
				for (int i = mainLen; i > ancLen; --i) {
					ref = (TypedTreePath) ref.getParentPath();
				}
				if (ancestor.equals(ref)) {
					relPath = copyPath(dest, this, ancLen, mainLen);
				}
			}
		}
		return relPath;
	}
	
	/**
	 * Cursor over indexes from startIndex up to but excluding endIndex; index points at the next
	 * component going forward, and current holds the last value advance fetched.
	 */
	private static class PathRange implements KRange {
		
		private int index, startIndex, endIndex;
		private TypedTreePath path;
		private Object current;
		
		public PathRange(TypedTreePath rootItem, int from, int to) {
			path = rootItem;
			startIndex = index = from;
			endIndex = to;
			// Requires from < to, to > 0 and to no larger than the path length.
			if (from >= to || to > path.getPathCount() || to <= 0) {
				throw new IllegalArgumentException(
						"Limit ID is wrong: " + from + "/" + to);
			}
		}
		
		// direction 1 walks towards the end, 2 towards the start
		public boolean hasMore(int position) {
			if (position == 1) {
				return index < endIndex;
			} else if (position == 2) {
				return index > startIndex;
			}
			return endIndex > startIndex;
		}
		
		/**
		 * Forward counts the components left; backward counts index - start + 1. Example: range
		 * 0..3 with index 1 gives 2 forward and 2 backward; any other direction gives the whole
		 * size.
		 */
		public int count(int position) {
			int count;
			if (position == 1) {
				count = endIndex - index;
			} else if (position == 2) {
				count = index - startIndex + 1;
			} else {
				count = endIndex - startIndex;
			}
			return count;
		}
		
		public boolean hasNext() {
			return hasMore(1);
		}
		
		private Object componentAt(int i) {
			return path.getPathComponent(i);
		}
		
		/**
		 * Returns the component at index and then moves past it; previous steps back first, so
		 * next followed by previous returns the same component.
		 */
		public Object next() {
			return componentAt(index++);
		}
		
		public Object previous() {
			return componentAt(--index);
		}
		
		// direction 2 steps back, any other steps on
		public boolean advance(int direction) {
			// current is updated only when a step is possible, so it keeps its old value at either
			// end.
			boolean more = direction == 2 ? index > startIndex : hasNext();
			if (more) {
				current = direction == 2 ? previous() : next();
			}
			return more;
		}
		
		public Object current() {
			return current;
		}
		
		@Override
		public String toString() {
			return "" + path + "(" + startIndex + ":" + index + ":" + endIndex
					+ ")";
		}
		
	}
}
