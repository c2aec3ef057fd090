package qnext.external.services.lib.common;

/**
 * Any listener a media library takes.
 */
public interface BaseListener
{
}
