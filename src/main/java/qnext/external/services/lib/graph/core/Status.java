package qnext.external.services.lib.graph.core;

/**
 * The outcome of preparing, starting or running a part of a graph.
 */
public enum Status {
	PREPARED,
	SUCCESS,
	FAILED
}
