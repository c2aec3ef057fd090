package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.VersionedItem;

/**
 * Executes commands on the data tree.
 */
public interface IDataCommandable {

	/**
	 * Executes a command node; true when it was accepted.
	 */
	boolean execute(Object command);

	/**
	 * Executes a command about an item; the command carries what it needs.
	 */
	default boolean execute(VersionedItem item, Object command) {
		return execute(command);
	}
}
