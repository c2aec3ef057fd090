package qnext.external.services.common.gui.skin;

import java.util.Arrays;
import java.util.Collection;

import com.qnext.skin.InstanceQuery;

/**
 * Takes the skin's commands for a service: an action path "application/&lt;service&gt;/&lt;command&gt;..."
 * that the handler accepts reaches onSelection with the commands after the service.
 */
public abstract class BaseSkinHandler
{
    /**
     * What the commands are dispatched to.
     */
    protected Object navigator;

    public void setController(Object navigator)
    {
        this.navigator = navigator;
    }

    /**
     * Passes an action of the skin to the handler.
     * @return true when the handler accepted the path
     */
    public boolean perform(String actionPath, InstanceQuery source)
    {
        String[] path = actionPath.split("/");
        if (!matchesPath(path))
        {
            return false;
        }
        onSelection(source, Arrays.asList(path).subList(2, path.length));
        return true;
    }

    protected abstract void onSelection(InstanceQuery query, Collection commands);

    /**
     * Accepts "application/&lt;service name&gt;/..." paths.
     */
    protected boolean matchesPath(String[] path)
    {
        return 3 <= path.length && "application".equals(path[0]) && getServiceName().equals(path[1]);
    }

    protected abstract String getServiceName();
}
