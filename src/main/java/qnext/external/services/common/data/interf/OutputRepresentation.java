package qnext.external.services.common.data.interf;

/**
 * The output side of a representation of a remote node: the receiver of what it shows.
 */
public interface OutputRepresentation
{
}
