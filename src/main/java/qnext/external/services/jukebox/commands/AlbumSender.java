/*
 * A CommandDispatcher sender built with the album tag key of the shared TagKeys instance.
 */
package qnext.external.services.jukebox.commands;

import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * Sends the album of a track.
 */
public class AlbumSender extends CommandDispatcher.Sender {

	public AlbumSender() {
		super(TagKeys.getInstance().ALBUM_KEY);
	}
}
