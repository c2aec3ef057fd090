/*
 * Drives a ChildListRepresentation by hand: fetchChild only records the requested duids, and each
 * output message is flattened into the entries list. bind selects parent Duid 1 and activates with
 * a registry that finds nothing. receiveParent sends that parent with n track children, and
 * receiveChildren answers the recorded requests in order with titled tracks that carry an error
 * code. The tests check how many children are pending and what the entries show.
 */
package qnext.external.services.common.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import qnext.external.services.common.data.ChildListMessage;
import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.ChildListOutput;
import qnext.external.services.common.data.interf.ChildSelectRepresentation;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * The rules of a child list representation, on nodes made here: the children it asks for and what it
 * shows of them.
 */
public class ChildListRepresentationTest {
	private final DataTree tree = new DataTree(null);
	private final List<Duid> fetched = new ArrayList<Duid>();
	private final List<ChildEntry> entries = new ArrayList<ChildEntry>();
	private final ChildListRepresentation list = new ChildListRepresentation() {
		@Override
		protected void fetchChild(Duid duid, boolean queued) {
			fetched.add(duid);
		}
	};

	@Before
	public void bind() {
		list.setOutUpdateRepresentation((ChildListOutput) event ->
				entries.addAll(Arrays.asList(((ChildListMessage) event.getValue()).getEntries())));
		((ChildSelectRepresentation) list.getInSelectRepresentation()).onSelect(new Duid(1));
		// The registry answers null for every type.
		list.bind(type -> null).onActivate();
	}

	private void receiveParent(int children) {
		NodeIds parent = new NodeIds(new NodeSpec(new Duid(1), NodeType.RECEIVER, tree));
		for (int i = 0; i < children; i++) {
			// Child i has Duid 1000 + i, so the 7000th child is Duid 7999.
			parent.getChildList().add(new VersionedItem(TrackNode.TUID, new Duid(1000 + i), DataSettings.defaultVersion()));
		}
		list.onNodeReceived(new Event(parent));
	}

	private void receiveChildren(int from, int to, int errorCode) {
		for (int i = from; i < to; i++) {
			// Answers follow the request order, so at least "to" children must have been fetched
			// before this runs.
			TrackNode track = new TrackNode(new NodeSpec(fetched.get(i), NodeType.RECEIVER, tree));
			track.getProperty().setProperty("Title", "Track " + i);
			track.setErrorCode(errorCode);
			list.onNodeReceived(new Event(track));
		}
	}

	@Test
	public void keepsAtMost3000ChildrenPendingAndRefillsUnder1000() {
		receiveParent(7000);
		// Of 7000 children only 3000 are requested at first.
		assertEquals(3000, fetched.size());
		receiveChildren(0, 2000, 0);
		assertEquals("1000 pending: no refill yet", 3000, fetched.size());
		receiveChildren(2000, 2001, 0);
		// 3000 fetched minus 2001 answered leaves 999 pending, under 1000, so 3000 more are asked
		// for: 3000 + 2001 = 5001.
		assertEquals("999 pending: refilled up to 3000", 5001, fetched.size());
		receiveChildren(2001, 4002, 0);
		assertEquals("the rest of the queue", 7000, fetched.size());
		assertEquals(new Duid(7999), fetched.get(6999));

		// The first entry heads the list with index -1 and the child count.
		assertEquals(-1, entries.get(0).getIndex());
		assertEquals(7000, entries.get(0).getCount());
		// One heading entry plus the 4002 children answered.
		assertEquals(4003, entries.size());
		assertEquals(4001, entries.get(4002).getIndex());
		assertEquals("Track 4001", entries.get(4002).getProperties().getString("Title"));
	}

	@Test
	public void marksOnlyAChildWithErrorCode256() {
		receiveParent(3);
		receiveChildren(0, 1, 256);
		receiveChildren(1, 2, 1);
		receiveChildren(2, 3, 0);
		// Entry 1 is child 0, since entry 0 is the heading; only its code 256 gives an Error
		// property.
		assertEquals("256", entries.get(1).getProperties().getString("Error"));
		assertNull(entries.get(2).getProperties().getString("Error"));
		assertNull(entries.get(3).getProperties().getString("Error"));
	}
}
