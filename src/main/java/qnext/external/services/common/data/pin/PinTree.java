package qnext.external.services.common.data.pin;

import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.queue.RequestWaiter;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.async.event.result.ResultEvent;
import qnext.external.services.lib.core.event.update.UpdateEvent;

/**
 * Answers node requests from a server's node set: the pin of a request gets the node, made if need
 * be, and keeps it pinned if asked; a node that cannot be had completes the pin unsuccessfully.
 */
public class PinTree {

	public void submit(SendNodeSet sender, NodeRequest request) {
		TreeNode2 node = sender.duidToNode(request.getDuid());
		if (null != node && request.isPinned()) {
			sender.pin(request.getDuid());
		}
		if (request.getListener() instanceof UpdatePin) {
			UpdatePin pin = (UpdatePin) request.getListener();
			if (null == node) {
				pin.complete(false);
			}
			else {
				pin.onUpdate(new UpdateEvent(node));
			}
		}
		else if (request.getListener() instanceof RequestWaiter) {
			((RequestWaiter) request.getListener()).onResult(new ResultEvent(node));
		}
	}
}
