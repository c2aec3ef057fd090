package qnext.external.services.jukebox.client.gui;

import qnext.external.services.common.gui.skin.LocaleStrings;
import qnext.services.api.SkinAPI;

/**
 * The text shown in place of an empty value (a track's missing artist, album, genre, year or
 * a node without a name): the skin's "unknown" string.
 */
public class DefaultTextProvider
{
    private static final String UNKNOWN_KEY = "IDS_JB_UNKNOWN";

    private DefaultTextProvider()
    {
    }

    /** @return the text shown for an empty value */
    public static String getEmptyValue(SkinAPI api)
    {
        return LocaleStrings.findString(null == api ? null : api.getSkin(), UNKNOWN_KEY);
    }

    /** @return the value, or the text shown for an empty value when it is null or empty */
    public static String getDefaultText(SkinAPI api, String value)
    {
        return null == value || 0 == value.length() ? getEmptyValue(api) : value;
    }

    /** @return the value, or the text shown for an empty value when it is null (an empty one stays blank) */
    public static String translate(SkinAPI api, String value)
    {
        return null == value ? getEmptyValue(api) : value;
    }
}
