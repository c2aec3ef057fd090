package qnext.external.services.common.gui.skin;

import java.awt.Window;

import javax.swing.Icon;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

/**
 * A form shown as a dialog of its own skin file; its components are found when it is built.
 */
public abstract class SkinDialog2 extends SkinForm
{
    public abstract String getDialogName();

    public abstract String getBasePath();

    public abstract String getPropertiesFileName();

    public abstract SkinKeys getResources();

    public String getFrameName()
    {
        return getDialogName();
    }

    public String getSkinFolder()
    {
        return getBasePath();
    }

    public String getSkinFileName()
    {
        return getPropertiesFileName();
    }

    public SkinKeys getResourceKeys()
    {
        return getResources();
    }

    protected void buildUi()
    {
        initComponents();
    }

    /**
     * Finds the components of the dialog.
     */
    protected void initComponents()
    {
    }

    public Object findComponent(String id)
    {
        return findComponent2(id);
    }

    public boolean isDirty()
    {
        return false;
    }

    /**
     * The icon of a property row.
     */
    public Icon getPropertyIcon()
    {
        return Skin.findImage(SkinKeys.FILE_SMALL_IMAGE, false);
    }

    /**
     * Closes the dialog's window and releases the form.
     */
    public void close()
    {
        SkinFrame frame = getSkinFrame();
        if (frame instanceof Window)
        {
            ((Window) frame).dispose();
        }
        dispose();
    }
}
