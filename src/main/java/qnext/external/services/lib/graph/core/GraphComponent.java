package qnext.external.services.lib.graph.core;

/**
 * A part of a graph of data services.
 */
public interface GraphComponent {
}
