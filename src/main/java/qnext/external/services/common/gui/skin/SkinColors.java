package qnext.external.services.common.gui.skin;

import java.awt.Color;

import com.qnext.skin.Skin;

/**
 * The skin's rollover colours, loaded once per skin: the fill of the item under the mouse and the
 * border of the focused item.
 */
public class SkinColors
{
    private static Color hoverColor;
    private static Color borderColor;

    public static void load(Skin skin)
    {
        hoverColor = skin.getRolloverColor();
        borderColor = skin.getRolloverBorderColor();
    }

    public static Color getHoverColor()
    {
        return hoverColor;
    }

    public static Color getBorderColor()
    {
        return borderColor;
    }
}
