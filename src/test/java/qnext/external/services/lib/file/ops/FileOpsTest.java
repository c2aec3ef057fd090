/*
 * Checks PatternFilter's glob alternation and FileWalker's depth limit on files made in a
 * temporary folder.
 */
package qnext.external.services.lib.file.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOpsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void audioGlobAlternationMatchesWholeNamesOfEachExtension() throws IOException {
		// Alternatives are split on | and match the whole name regardless of case, so Song.MP3
		// passes and d.mp3.bak doesn't.
		PatternFilter audio = new PatternFilter("*.mp3|*.ogg|*.wav");
		assertTrue(audio.accept(temp.newFile("Song.MP3")));
		assertTrue(audio.accept(temp.newFile("b.ogg")));
		assertFalse(audio.accept(temp.newFile("c.txt")));
		assertFalse(audio.accept(temp.newFile("d.mp3.bak")));
		assertTrue("folders pass", audio.accept(temp.newFolder("album")));
		// With both flags false, a folder is rejected.
		assertFalse(new PatternFilter("*.mp3", false, false).accept(temp.getRoot()));
	}

	@Test
	public void walkDescendsNoDeeperThanItsLimit() throws IOException {
		temp.newFile("a.mp3");
		temp.newFile("skip.txt");
		temp.newFolder("sub", "deeper");
		temp.newFile("sub/b.mp3");
		temp.newFile("sub/deeper/c.mp3");
		final List<String> seen = new ArrayList<String>();
		FileAction collect = new FileAction() {
			public void perform(File file, int depth) {
				seen.add(depth + ":" + file.getName());
			}
		};
		// A limit of 2 reports only depths 0 and 1, so c.mp3 at depth 2 is absent. Folders are
		// reported too, and skip.txt is filtered out.
		FileWalker.walk(temp.getRoot(), collect, new PatternFilter("*.mp3"), 2);
		// Sorting removes any dependence on the order in which directories are listed.
		seen.sort(null);
		assertEquals("[0:a.mp3, 0:sub, 1:b.mp3, 1:deeper]", seen.toString());
	}
}
