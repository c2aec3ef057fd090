package qnext.external.services.common.gui.skin;

import java.util.HashMap;
import java.util.Map;

/**
 * A form showing a service's skin: its skin model (a BaseSkin) gives the form mode, the skin frame
 * (the service name) and the skin folder (the service's skin directory); the form keeps the skin
 * properties the service sets.
 */
public abstract class ServiceSkinForm extends SkinForm
{
    protected SkinModel skinModel;
    private final Map<String, String> skinProperties = new HashMap<String, String>();

    public ServiceSkinForm()
    {
        skinModel = createSkinModel();
        context.getTemplateHost().setModel(skinModel);
        setMode(getBaseSkin().getMode());
    }

    protected abstract SkinModel createSkinModel();

    private BaseSkin getBaseSkin()
    {
        return (BaseSkin) skinModel;
    }

    protected void buildUi()
    {
    }

    /**
     * The folder of the service's skin files on the class path.
     */
    public String getSkinPath()
    {
        return getBaseSkin().getProvider().getSkinDirectory();
    }

    public String getFrameName()
    {
        return getBaseSkin().getServiceName();
    }

    public String getSkinFolder()
    {
        return getSkinPath();
    }

    public String getSkinFileName()
    {
        return getFrameName() + ".xml";
    }

    public SkinKeys getResourceKeys()
    {
        return null;
    }

    /**
     * @return true when the property changed
     */
    protected boolean setSkinProperty(String key, String value)
    {
        String old = skinProperties.put(key, value);
        return null == old ? null != value : !old.equals(value);
    }

    /**
     * Lays the skin out again after its properties changed.
     */
    protected void refreshSkin()
    {
        if (null != getSkinFrame())
        {
            getSkinWindow().resizeComponents();
        }
    }
}
