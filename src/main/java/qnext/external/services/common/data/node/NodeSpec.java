package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;

/**
 * What a node is made from: its id, its side and its tree.
 */
public class NodeSpec {
	private final Duid duid;
	private final NodeType nodeType;
	private final DataTree dataTree;

	public NodeSpec(Duid duid, NodeType nodeType, DataTree dataTree) {
		this.duid = duid;
		this.nodeType = nodeType;
		this.dataTree = dataTree;
	}

	public Duid getDuid() {
		return duid;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public DataTree getDataTree() {
		return dataTree;
	}
}
