package qnext.external.services.common.data.send;

import qnext.external.services.lib.tagio.TagKeys;

/**
 * Sends the label of a node: a track's title, a category's name.
 */
public class LabelSender extends CommandDispatcher.Sender {

	public LabelSender() {
		super(TagKeys.getInstance().TITLE_KEY);
	}
}
