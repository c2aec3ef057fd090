package qnext.external.services.common.gui.skin;

/**
 * The lifecycle of a form once it is built.
 */
public class LifecycleHelper
{
    private final SkinForm form;

    public LifecycleHelper(SkinForm form)
    {
        this.form = form;
    }

    public SkinForm getForm()
    {
        return form;
    }
}
