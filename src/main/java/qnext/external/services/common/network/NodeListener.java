package qnext.external.services.common.network;

/**
 * Marks the per-peer objects that receive the values of network nodes.
 */
public interface NodeListener
{
}
