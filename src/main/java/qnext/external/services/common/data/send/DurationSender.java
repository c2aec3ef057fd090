package qnext.external.services.common.data.send;

import qnext.external.services.lib.tagio.TagKeys;

/**
 * Sends the duration of a track, or of the tracks of a category, in microseconds.
 */
public class DurationSender extends CommandDispatcher.Sender {

	public DurationSender() {
		super(TagKeys.getInstance().DURATION_KEY);
	}
}
