package qnext.external.services.common.data.representation.navigation;

import qnext.external.services.common.data.interf.InputRepresentation;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * The input side of a transfer representation.
 */
public interface TransferSelectRepresentation extends InputRepresentation
{
	/**
	 * Takes the transfer's settings (remote name, target folder, path resolver, options) and its
	 * commands, as events carrying them.
	 */
	void navigate(Event event);

	/**
	 * A command to the transfer.
	 */
	class TransferCommand
	{
		public enum Type
		{
			START, PAUSE, STOP
		}

		private final Type type;

		public TransferCommand(Type type)
		{
			this.type = type;
		}

		public Type getType()
		{
			return type;
		}
	}
}
