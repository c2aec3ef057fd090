package qnext.external.services.jukebox.core.locale.text;

/**
 * The strings of the Jukebox, by id, in the skin's string tables.
 */
public class LocaleStrings extends qnext.external.services.common.gui.skin.LocaleStrings
{
    private static final String[] JUKEBOX_KEYS = {
        // Player
        "IDS_JB_PLAYER_VOLUME_TOOLTIP",
        "IDS_JB_PLAYER_PROGRESS_TOOLTIP",
        "IDS_JB_PLAYER_SEEK_TOOLTIP",
        "IDS_JB_PLAYER_SEEK_PREVIEW_TOOLTIP",
        "IDS_JB_PLAYER_SHUFFLE_ON_TOOLTIP",
        "IDS_JB_PLAYER_SHUFFLE_OFF_TOOLTIP",
        "IDS_JB_PLAYER_REPEAT_OFF_TOOLTIP",
        "IDS_JB_PLAYER_REPEAT_ALL_TOOLTIP",
        "IDS_JB_PLAYER_REPEAT_ONE_TOOLTIP",
    };

    public static final Integer VOLUME_TOOLTIP = registerString(JUKEBOX_KEYS, 0);
    public static final Integer PROGRESS_TOOLTIP = registerString(JUKEBOX_KEYS, 1);
    public static final Integer SEEK_TOOLTIP = registerString(JUKEBOX_KEYS, 2);
    public static final Integer SEEK_PREVIEW_TOOLTIP = registerString(JUKEBOX_KEYS, 3);
    public static final Integer SHUFFLE_ON_TOOLTIP = registerString(JUKEBOX_KEYS, 4);
    public static final Integer SHUFFLE_OFF_TOOLTIP = registerString(JUKEBOX_KEYS, 5);
    public static final Integer REPEAT_OFF_TOOLTIP = registerString(JUKEBOX_KEYS, 6);
    public static final Integer REPEAT_ALL_TOOLTIP = registerString(JUKEBOX_KEYS, 7);
    public static final Integer REPEAT_ONE_TOOLTIP = registerString(JUKEBOX_KEYS, 8);
}
