/*
 * Holds the shared state for showing one form. The setters fill it, and every field is null until
 * set. SkinPanel's constructor reads the skin API, dialog, frame and form, so those must be set
 * before a SkinPanel is built. The template host is created with this context. A skin action
 * reaches TemplateHost.perform, which calls perform here, and that passes the action along the
 * handler list in the order the handlers were added.
 */
package qnext.external.services.common.gui.skin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinFrame;

import qnext.external.services.jukebox.player.ui.controls.PlayerControlsListener;
import qnext.services.api.SkinAPI;

/**
 * What a form is shown with: its skin, the skin frame and host windows it is in, its content and
 * its template host.
 */
public class SkinPanelContext
{
    /**
     * Made in the field initializer, so it exists as soon as the context does. The host only keeps
     * the reference, so the other fields may still be null at that point.
     */
    private final TemplateHost templateHost = new TemplateHost(this);
    private SkinForm form;
    private SkinAPI skinApi;
    private SkinFrame skinFrame;
    private JFrame frame;
    private JDialog dialog;
    private JComponent contentPane;
    /**
     * Stored by setControlsListener; getListenerHolder returns that same object.
     */
    private PlayerControlsListener listenerHolder;
    /**
     * The order handlers are added is the order they are asked. Adding the same handler twice
     * makes it be asked twice.
     */
    private final List<BaseSkinHandler> skinHandlers = new ArrayList<BaseSkinHandler>();

    public SkinForm getForm()
    {
        return form;
    }

    public void setForm(SkinForm form)
    {
        this.form = form;
    }

    public SkinAPI getSkinApi()
    {
        return skinApi;
    }

    public void setSkinApi(SkinAPI skinApi)
    {
        this.skinApi = skinApi;
    }

    public SkinFrame getSkinFrame()
    {
        return skinFrame;
    }

    public void setSkinFrame(SkinFrame skinFrame)
    {
        this.skinFrame = skinFrame;
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public void setFrame(JFrame frame)
    {
        this.frame = frame;
    }

    /**
     * SkinPanel uses this dialog as its owner window when it is non-null, and falls back to the
     * frame otherwise.
     */
    public JDialog getDialog()
    {
        return dialog;
    }

    public void setDialog(JDialog dialog)
    {
        this.dialog = dialog;
    }

    public JComponent getContentPane()
    {
        return contentPane;
    }

    public void setContentPane(JComponent contentPane)
    {
        this.contentPane = contentPane;
    }

    public void setControlsListener(PlayerControlsListener listener)
    {
        listenerHolder = listener;
    }

    /**
     * The holder of the listener of the form's controls.
     */
    public PlayerControlsListener getListenerHolder()
    {
        return listenerHolder;
    }

    public TemplateHost getTemplateHost()
    {
        return templateHost;
    }

    public void addSkinHandler(BaseSkinHandler handler)
    {
        skinHandlers.add(handler);
    }

    /**
     * Passes an action of the skin to the first handler accepting its path.
     */
    public void perform(String actionPath, InstanceQuery source)
    {
        // Stops at the first handler that returns true. If no handler accepts, the action is
        // dropped with no error and no log.
        for (BaseSkinHandler handler : skinHandlers)
        {
            if (handler.perform(actionPath, source))
            {
                return;
            }
        }
    }
}
