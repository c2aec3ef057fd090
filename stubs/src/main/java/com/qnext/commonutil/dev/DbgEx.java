// Stand-in for the host's debug formatter (com.qnext.commonutil.dev.DbgEx): the object dumps that
// DebugLog hands on to, written as plain text.
package com.qnext.commonutil.dev;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class DbgEx {
	private DbgEx() {
	}

	public static String toStringSystemProps() {
		return toString("System properties", new TreeMap<Object, Object>(System.getProperties()), 0);
	}

	public static String toString(Object obj) {
		if (null != obj && obj.getClass().isArray()) {
			return toString(obj, 0, Array.getLength(obj), "");
		}
		return String.valueOf(obj);
	}

	/** Values of an array range: label[pos..pos+count) = v, v, ... */
	public static String toString(Object array, int pos, int count, String label) {
		StringBuilder out = new StringBuilder(label).append('[');
		int end = Math.min(Array.getLength(array), pos + count);
		for (int i = pos; i < end; ++i) {
			out.append(i > pos ? ", " : "").append(toString(Array.get(array, i)));
		}
		return out.append(']').toString();
	}

	public static String toString(char[] list, int count, int max, char delimit) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < Math.min(count, Math.min(max, list.length)); ++i) {
			out.append(i > 0 ? String.valueOf(delimit) : "").append(list[i]);
		}
		return out.toString();
	}

	public static String toString(byte[] bytes, boolean showIndex) {
		return toString("", bytes, 0, bytes.length, 0, showIndex);
	}

	public static String toString(byte[] bytes, int pos, int count, boolean showIndex) {
		return toString("", bytes, pos, count, 0, showIndex);
	}

	public static String toString(String label, byte[] bytes, boolean showIndex) {
		return toString(label, bytes, 0, bytes.length, 0, showIndex);
	}

	/** Hex lines of 16 bytes, each inset and optionally led by its offset. */
	public static String toString(String label, byte[] bytes, int pos, int count, int inset, boolean showIndex) {
		StringBuilder out = new StringBuilder(label);
		int end = Math.min(bytes.length, pos + count);
		for (int i = pos; i < end; ++i) {
			if (0 == (i - pos) % 16) {
				out.append('\n').append(toStringIndent(inset));
				if (showIndex) {
					out.append(String.format("%08x: ", i));
				}
			}
			out.append(String.format("%02x ", bytes[i] & 0xff));
		}
		return out.toString();
	}

	public static String toStringHex(int n) {
		return "0x" + Integer.toHexString(n);
	}

	public static String toStringIndent(int amount) {
		return "\t".repeat(Math.max(0, amount));
	}

	public static String toStringShortest(Class cls) {
		return null == cls ? "null" : cls.getSimpleName();
	}

	public static String toStringClass(String fullClassName, int depth) {
		return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
	}

	/** A labelled dump: containers list their entries one a line, DOM nodes their children, to depth levels. */
	public static String toString(String label, Object obj, int depth) {
		StringBuilder out = new StringBuilder(toStringIndent(depth)).append(label).append(": ");
		Iterator itr = null;
		if (obj instanceof Map) {
			itr = ((Map) obj).entrySet().iterator();
		} else if (obj instanceof Iterable) {
			itr = ((Iterable) obj).iterator();
		} else if (obj instanceof Iterator) {
			itr = (Iterator) obj;
		} else if (obj instanceof Enumeration) {
			itr = Collections.list((Enumeration) obj).iterator();
		} else if (obj instanceof Object[]) {
			itr = Arrays.asList((Object[]) obj).iterator();
		} else if (obj instanceof NamedNodeMap) {
			NamedNodeMap map = (NamedNodeMap) obj;
			for (int i = 0; i < map.getLength(); ++i) {
				out.append('\n').append(toStringIndent(depth + 1)).append(map.item(i));
			}
			return out.toString();
		} else if (obj instanceof Node) {
			Node node = (Node) obj;
			out.append(node.getNodeName()).append(' ').append(node.getNodeValue());
			for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling()) {
				out.append('\n').append(toString(child.getNodeName(), child, depth + 1));
			}
			return out.toString();
		}
		if (null == itr) {
			return out.append(toString(obj)).toString();
		}
		while (itr.hasNext()) {
			out.append('\n').append(toStringIndent(depth + 1)).append(toString(itr.next()));
		}
		return out.toString();
	}

	public static String toString(String label, Class cls, boolean allMethods, boolean depInjection,
			boolean inheritanceClasses, boolean inheritanceInterfaces, int depth) {
		StringBuilder out = new StringBuilder(toString(label, (Object) cls, depth));
		for (Class c = cls.getSuperclass(); inheritanceClasses && null != c; c = c.getSuperclass()) {
			out.append("\n").append(toStringIndent(depth + 1)).append("extends ").append(c.getName());
		}
		for (Class c : inheritanceInterfaces ? cls.getInterfaces() : new Class[0]) {
			out.append("\n").append(toStringIndent(depth + 1)).append("implements ").append(c.getName());
		}
		for (Object m : allMethods ? cls.getMethods() : cls.getDeclaredMethods()) {
			out.append("\n").append(toStringIndent(depth + 1)).append(m);
		}
		return out.toString();
	}

	public static String toString(String label, InputMap map, boolean showToString, int depth) {
		StringBuilder out = new StringBuilder(toStringIndent(depth)).append(label).append(':');
		KeyStroke[] keys = map.allKeys();
		for (int i = 0; null != keys && i < keys.length; ++i) {
			Object action = map.get(keys[i]);
			out.append('\n').append(toStringIndent(depth + 1)).append(keys[i]).append(" -> ")
					.append(showToString ? String.valueOf(action) : toStringShortest(null == action ? null : action.getClass()));
		}
		return out.toString();
	}

	public static String toStringChildren(String label, Container container, int depth) {
		StringBuilder out = new StringBuilder(toStringIndent(depth)).append(label).append(": ").append(container.getName());
		for (Component child : container.getComponents()) {
			out.append('\n').append(child instanceof Container
					? toStringChildren(toStringShortest(child.getClass()), (Container) child, depth + 1)
					: toStringIndent(depth + 1) + child);
		}
		return out.toString();
	}

	public static String toStringParent(String label, Component component, int depth) {
		StringBuilder out = new StringBuilder(label).append(':');
		for (Component c = component; null != c; c = c.getParent()) {
			out.append('\n').append(toStringIndent(depth++)).append(toStringShortest(c.getClass())).append(' ').append(c.getName());
		}
		return out.toString();
	}
}
