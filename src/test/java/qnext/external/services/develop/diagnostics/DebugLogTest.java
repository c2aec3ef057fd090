/*
 * Checks DebugLog's routing by tag and its level threshold by capturing what it writes: tagged
 * lines go to the stream set for their tag, while exceptions and messages go to System.err,
 * swapped for a buffer while the calls run.
 */
package qnext.external.services.develop.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DebugLogTest {
	@Test
	public void setOutputRoutesTaggedLinesToTheStream() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The expected line has two tabs before the text, matching the level 2 passed below; a tag
		// with no stream set adds nothing to this buffer.
		DebugLog.setOutput("Sched", new PrintStream(bytes, true), 0);
		DebugLog.debugTagged("Sched", "task run", 2);
		DebugLog.debug("NoSuchTag", "lost");
		assertEquals("\t\ttask run" + System.lineSeparator(), bytes.toString());
	}

	@Test
	public void levelsBelowTheThresholdAreNotLogged() {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.err is restored in finally so that a failing call cannot leave later tests
		// writing into this buffer.
		System.setErr(new PrintStream(bytes, true));
		try {
			DebugLog.logException(new IllegalStateException("quiet"), DebugLog.Level.WARN);
			DebugLog.log(new IllegalStateException("loud"), DebugLog.Level.ERROR);
			DebugLog.logMessage("said");
		} finally {
			System.setErr(err);
		}
		String out = bytes.toString();
		// A WARN exception stays out of the output while an ERROR one and a plain message appear,
		// the message with a [3] prefix.
		assertTrue(out, out.contains("loud") && out.contains("[3] said") && !out.contains("quiet"));
	}
}
