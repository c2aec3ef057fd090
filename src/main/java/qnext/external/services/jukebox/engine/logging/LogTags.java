package qnext.external.services.jukebox.engine.logging;

/**
 * DebugLog stream tags of the streaming engine; a null tag turns its tracing off.
 */
public class LogTags
{
	/** Tag of the chunk request/receive trace. */
	public static final String CHUNK_TAG = null;
}
