/*
 * Tests ResourceService over a SendNodeSet of a library that is opened once for the class and
 * deleted after it. LibraryResource supplies that node set and names each node by its Name
 * property. child finds a child by name and checks that getChildren, getChildCount and getChild(i)
 * agree. The tests browse from the root down to a track and back, and check that lookups fail for
 * unknown ids and after markLoading.
 */
package qnext.external.services.common.data.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.qnext.service.resource.INode;
import com.qnext.service.resource.ResourceException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.jukebox.medialibrary.LibraryFixture;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;

public class ResourceServiceTest {
	private static MediaLibrary library;

	@BeforeClass
	public static void openLibrary() throws Exception {
		File music = LibraryFixture.music("resource");
		library = LibraryFixture.open("301", music);
	}

	@AfterClass
	public static void deleteLibrary() {
		library.delete();
	}

	/** The resource API over a new node set of the library; a node is named by its Name property. */
	static class LibraryResource extends ResourceService {
		/**
		 * Each LibraryResource builds its own node set over the shared library.
		 */
		private final SendNodeSet nodes = new SendNodeSet(library);

		@Override
		public SendNodeSet createSendService() {
			return nodes;
		}

		@Override
		public String describe(Duid duid) {
			// The cast takes every node named here to be a ChildList.
			return ((ChildList) fetchDataNode(duid)).getProperty().getString("Name");
		}
	}

	static INode child(INode parent, String name) throws ResourceException {
		INode[] children = parent.getChildren();
		assertEquals(parent.getChildCount(), children.length);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName())) {
				// Index access must return the same node as the array entry.
				assertEquals(children[i].getUniqueIdentifier(), parent.getChild(i).getUniqueIdentifier());
				return children[i];
			}
		}
		throw new AssertionError("no child " + name);
	}

	@Test(timeout = 30000)
	public void browsesFromTheRootToATrackAndBack() throws Exception {
		LibraryResource service = new LibraryResource();
		INode root = service.getRoot();
		assertEquals("Root", root.getName());
		assertNull(root.getParent());
		assertEquals(3, root.getChildCount());

		INode album = child(child(root, "album"), "Blue Train");
		assertEquals(2, album.getChildCount());
		// The album has two children, so index 2 is past the end and gives null.
		assertNull(album.getChild(2));
		INode track = child(album, "moment.mp3");
		assertEquals(album.getUniqueIdentifier(), track.getParent().getUniqueIdentifier());
		assertEquals("Blue Train", track.getParent().getName());
		// The track's id leads back to the same node through findNode.
		assertEquals("moment.mp3", service.findNode(track.getUniqueIdentifier()).getName());
	}

	@Test(timeout = 30000)
	public void unknownIdsAndAStoppedServiceFindNoNode() {
		LibraryResource service = new LibraryResource();
		assertNull(service.findNode("999999999"));
		assertNotNull(service.findNode(service.getRoot().getUniqueIdentifier()));
		// After markLoading even the root's id finds no node.
		service.markLoading();
		assertNull(service.findNode(service.getRoot().getUniqueIdentifier()));
	}
}
