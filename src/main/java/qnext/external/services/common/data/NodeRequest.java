package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.Listener;

/**
 * A request for one node of the tree, answered to its listener; a pinned node is kept until the
 * listener releases it.
 */
public class NodeRequest
{
    private final Duid duid;

    private final Listener listener;

    private final boolean pinned;

    public NodeRequest(Duid duid, Listener listener, boolean pinned)
    {
        this.duid = duid;
        this.listener = listener;
        this.pinned = pinned;
    }

    public Duid getDuid()
    {
        return duid;
    }

    public Listener getListener()
    {
        return listener;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    @Override
    public String toString()
    {
        return "Request for " + duid;
    }
}
