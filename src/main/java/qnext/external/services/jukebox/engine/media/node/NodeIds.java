/*
 * Defines the category node type: it takes its child handling from ChildList, and every instance
 * reports the single shared CATEGORY_TUID as its type.
 */
package qnext.external.services.jukebox.engine.media.node;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.NodeSpec;

/**
 * A category: its properties (Name, CategoryName, Type), its child categories and its tracks.
 */
public class NodeIds extends ChildList implements PropertyInterface {

	public static final Tuid CATEGORY_TUID = new Tuid(2, "Category");

	/**
	 * Holds the same object as NodeSettings.ROOT_DUID, so comparing with either name gives the
	 * same result.
	 */
	public static final Duid ROOT_DUID = NodeSettings.ROOT_DUID;

	public NodeIds(NodeSpec spec) {
		super(spec);
	}

	@Override
	public Tuid getTuid() {
		return CATEGORY_TUID;
	}
}
