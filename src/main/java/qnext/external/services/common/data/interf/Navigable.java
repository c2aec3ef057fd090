package qnext.external.services.common.data.interf;

/**
 * Marker of a data-layer role.
 */
public interface Navigable
{
}
