package qnext.external.services.common.gui.skin;

import javax.swing.JComponent;

import com.qnext.skin.ApplicationCallback;

/**
 * The application side of a form's skin template: the content it is built into and its skin model.
 */
public class TemplateHost implements ApplicationCallback
{
    private JComponent content;
    private SkinModel model;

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
