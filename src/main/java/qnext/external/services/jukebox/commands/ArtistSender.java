/*
 * A CommandDispatcher sender built with the AUTHOR_KEY of TagKeys, so artists go under the author
 * tag.
 */
package qnext.external.services.jukebox.commands;

import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * Sends the artist of a track.
 */
public class ArtistSender extends CommandDispatcher.Sender {

	public ArtistSender() {
		super(TagKeys.getInstance().AUTHOR_KEY);
	}
}
