package qnext.external.services.jukebox.engine.media.node;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSpec;

/**
 * A track: its properties (Title, Artist, Album, Genre, Duration, Size [Bytes], Encoding, Name) and one
 * chunk folder for each quality it is streamed in, in the order of QualityLevel.toIndex.
 */
public class DurationFormatter extends ChildList implements PropertyInterface {

	public static final Tuid TUID = new Tuid(3, "Track");
	public static final Tuid ITEM_TYPE = TUID;
	public static final Tuid COMMAND_TYPE = TUID;

	public DurationFormatter(NodeSpec spec) {
		super(spec);
	}

	@Override
	public Tuid getTuid() {
		return TUID;
	}
}
