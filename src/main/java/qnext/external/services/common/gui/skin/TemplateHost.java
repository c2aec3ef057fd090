package qnext.external.services.common.gui.skin;

import javax.swing.JComponent;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

/**
 * The application side of a form's skin template: the content it is built into, its skin model, and
 * the context whose skin handlers take the skin's actions.
 */
public class TemplateHost implements ApplicationCallback
{
    private final SkinPanelContext context;
    private JComponent content;
    private SkinModel model;

    public TemplateHost(SkinPanelContext context)
    {
        this.context = context;
    }

    public void perform(String actionPath, InstanceQuery source)
    {
        context.perform(actionPath, source);
    }

    public void setContent(JComponent content)
    {
        this.content = content;
    }

    public JComponent getContent()
    {
        return content;
    }

    public void setModel(SkinModel model)
    {
        this.model = model;
    }

    public SkinModel getModel()
    {
        return model;
    }
}
