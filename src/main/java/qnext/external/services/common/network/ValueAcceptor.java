package qnext.external.services.common.network;

/**
 * Takes values to send, into the first slot or a given one.
 */
public interface ValueAcceptor
{
	public boolean accept(Object value);

	public boolean acceptAt(int slot, Object value);

	public default boolean post(int slot, Object value) { return acceptAt(slot, value); }
}
