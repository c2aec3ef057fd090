package qnext.external.services.common.gui.skin;

import java.awt.Window;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import qnext.services.api.SkinAPI;

/**
 * A window of a form's skin frame, owned by the form's dialog or frame; SkinForm.openComponent
 * makes it and initialize fills it.
 */
public class SkinPanel extends SkinDialog
{
    private final SkinPanelContext context;

    public SkinPanel(SkinPanelContext context, boolean expandable) throws SkinException
    {
        super(context.getSkinApi().getSkin(), ownerOf(context), frameOf(context), expandable);
        this.context = context;
    }

    public SkinPanel(SkinPanelContext context) throws SkinException
    {
        this(context, false);
    }

    private static Window ownerOf(SkinPanelContext context)
    {
        return null != context.getDialog() ? (Window) context.getDialog() : context.getFrame();
    }

    private static String frameOf(SkinPanelContext context) throws SkinException
    {
        String frame = context.getForm().getFrameName();
        if (false == context.getSkinApi().getUtility().frameExists(frame))
        {
            throw new SkinException("No skin frame " + frame);
        }
        return frame;
    }

    /**
     * Fills the window once the form has found its components.
     */
    public void initialize()
    {
    }

    /**
     * The form the window shows.
     */
    public Object getOwnerComponent()
    {
        return context.getForm();
    }

    public SkinAPI getSkinApi()
    {
        return context.getSkinApi();
    }

    public String getLocalizedString(Integer id)
    {
        return LocaleStrings.getString(getSkinApi(), id);
    }

    protected void release()
    {
        dispose();
    }

    public void close()
    {
        release();
    }
}
