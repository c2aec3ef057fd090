package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;

/**
 * The root node of the tree; it lists the top categories.
 */
public class NodeSettings extends ChildList {

	public static final Tuid TUID = new Tuid(1, "Root");

	public static final Duid ROOT_DUID = new Duid(1);

	public NodeSettings(NodeSpec spec) {
		super(spec);
	}

	@Override
	public Tuid getTuid() {
		return TUID;
	}
}
