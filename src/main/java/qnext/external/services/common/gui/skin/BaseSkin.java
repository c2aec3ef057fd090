package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ServiceConstants;

/**
 * The skin definition of a service: its component prefix, its name (the prefix of its skin strings
 * and menu actions, and its skin frame), its service constants and the mode of the forms showing it.
 */
public abstract class BaseSkin implements SkinModel
{
    private final int mode;
    private ServiceConstants provider;

    /**
     * @param mode the SkinForm mode of the forms showing this skin (2: a child of the host's frame)
     */
    protected BaseSkin(int mode)
    {
        this.mode = mode;
    }

    public int getMode()
    {
        return mode;
    }

    public abstract String getServiceName();

    public abstract String getPrefix();

    /**
     * The prefix of the service's skin strings and menu actions: the service name and a dot.
     */
    public String getServicePrefix()
    {
        return getServiceName() + ".";
    }

    public synchronized ServiceConstants getProvider()
    {
        if (null == provider)
        {
            provider = createProvider();
        }
        return provider;
    }

    protected abstract ServiceConstants createProvider();
}
