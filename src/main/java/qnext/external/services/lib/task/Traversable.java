package qnext.external.services.lib.task;

import java.util.Vector;

/**
 * Visitor of a tree walk: begin, then onDirectory / onFile for each entry, process at the end.
 * Each step gets the result of the step before.
 */
public interface Traversable
{
    Object begin(Object obj, int depth);

    Object onDirectory(Object obj, Vector children, int depth, Object prevResult);

    Object onFile(Object obj, int depth, Object prevResult);

    Object process(Object obj, int depth, Object prevResult);

    boolean isCancelled();
}
