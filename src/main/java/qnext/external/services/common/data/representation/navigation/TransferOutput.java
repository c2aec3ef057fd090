package qnext.external.services.common.data.representation.navigation;

import qnext.external.services.common.data.interf.OutputRepresentation;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * Receives what a transfer representation learns: the node's size (Long), its last modification
 * (Date) and the local path the file is received into (FilePath).
 */
public interface TransferOutput extends OutputRepresentation
{
	void onTransferUpdate(Event event);
}
