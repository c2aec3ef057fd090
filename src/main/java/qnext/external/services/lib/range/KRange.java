package qnext.external.services.lib.range;

/**
 * A cursor over a range of parts.
 */
public interface KRange
{
    /**
     * Moves one part on: direction 1 towards the end, 2 towards the start.
     * @return false when there is no part left in that direction
     */
    boolean advance(int direction);

    /**
     * The part the last advance moved to.
     */
    Object current();
}
