package qnext.external.services.common.gui.skin;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinFrame;

/**
 * A skinned label that knows whether its text fits.
 */
public class SkinLabel extends InstanceLabel
{
    public SkinLabel(SkinFrame frame, ComponentTemplate template, FrameLabel label, Insets textInsets)
    {
        super(frame, template, label, textInsets);
    }

    /**
     * Sets the horizontal alignment of the text (a SwingConstants value).
     */
    public void setTextAlignment(int alignment)
    {
        setHorizontalAlignment(alignment);
    }

    /**
     * @return true when the text is wider than the room the label gives it
     */
    public boolean isTruncated(Graphics g)
    {
        String text = getText();
        // With no text there is nothing to cut.
        if (null == text)
        {
            return false;
        }
        FontMetrics metrics = g.getFontMetrics(getFont());
        Insets insets = getInsets();
        // For example, width 100 with insets of 4 and 4 and a 16 px icon with a 4 px gap leaves 72
        // px for the text.
        int room = getWidth() - insets.left - insets.right;
        if (null != getIcon())
        {
            room -= getIcon().getIconWidth() + getIconTextGap();
        }
        return metrics.stringWidth(text) > room;
    }
}
