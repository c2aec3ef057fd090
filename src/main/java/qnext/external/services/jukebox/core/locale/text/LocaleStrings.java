/*
 * Lists the Jukebox's string keys in one array and passes the array with each key's position to
 * registerString, inherited from the common skin LocaleStrings class. Each Integer it returns is
 * kept as a named constant for the GUI. The constants depend on two things: their index must match
 * the key's position, and the array must be initialised before them.
 */
package qnext.external.services.jukebox.core.locale.text;

/**
 * The strings of the Jukebox, by id, in the skin's string tables.
 */
public class LocaleStrings extends qnext.external.services.common.gui.skin.LocaleStrings
{
    /**
     * Java runs static initialisers in textual order, so this array must stay above the constants;
     * moved below them, it would still be null when registerString runs. Position is the contract:
     * inserting, removing or reordering a key shifts every later index and points constants at the
     * wrong strings. The array holds 40 keys, indices 0 to 39, so a new key belongs at the end and
     * takes index 40.
     */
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
        // Client window: table columns, tree categories, track properties, album view, menus
        "IDS_JB_COLUMN_TITLE",
        "IDS_JB_COLUMN_ARTIST",
        "IDS_JB_COLUMN_ALBUM",
        "IDS_JB_COLUMN_GENRE",
        "IDS_JB_COLUMN_DURATION",
        "IDS_JB_COLUMN_YEAR",
        "IDS_JB_COLUMN_LIVE_STATUS",
        "IDS_JB_CATEGORY_LIBRARY",
        "IDS_JB_CATEGORY_ARTISTS",
        "IDS_JB_CATEGORY_ALBUMS",
        "IDS_JB_CATEGORY_GENRES",
        "IDS_JB_CATEGORY_RECENT",
        "IDS_JB_CATEGORY_PLAYLISTS",
        "IDS_JB_CATEGORY_SHARED",
        "IDS_JB_CATEGORY_FAVOURITES",
        "IDS_JB_CATEGORY_SPECIAL",
        "IDS_JB_PROPERTY_TITLE",
        "IDS_JB_PROPERTY_ARTIST",
        "IDS_JB_PROPERTY_ALBUM",
        "IDS_JB_PROPERTY_GENRE",
        "IDS_JB_PROPERTY_DURATION",
        "IDS_JB_PROPERTY_YEAR",
        "IDS_JB_PROPERTY_MODIFIED_DATE",
        "IDS_JB_PROPERTY_SIZE",
        "IDS_JB_PROPERTY_MULTIPLE_VALUES",
        "IDS_JB_PROPERTY_MULTIPLE_TITLE",
        "IDS_JB_TRACK_COUNT_ONE",
        "IDS_JB_TRACK_COUNT_MANY",
        "IDS_JB_MORE_ITEMS",
        "IDS_JB_ALBUMS_VIEW_TIP",
        "IDS_JB_DETAILS_VIEW_TIP",
    };

    /**
     * Indices 0 to 8 are the nine player tooltip keys in array order; for example, index 0 is
     * "IDS_JB_PLAYER_VOLUME_TOOLTIP" and index 8 is the repeat-one tooltip.
     */
    public static final Integer VOLUME_TOOLTIP = registerString(JUKEBOX_KEYS, 0);
    public static final Integer PROGRESS_TOOLTIP = registerString(JUKEBOX_KEYS, 1);
    public static final Integer SEEK_TOOLTIP = registerString(JUKEBOX_KEYS, 2);
    public static final Integer SEEK_PREVIEW_TOOLTIP = registerString(JUKEBOX_KEYS, 3);
    public static final Integer SHUFFLE_ON_TOOLTIP = registerString(JUKEBOX_KEYS, 4);
    public static final Integer SHUFFLE_OFF_TOOLTIP = registerString(JUKEBOX_KEYS, 5);
    public static final Integer REPEAT_OFF_TOOLTIP = registerString(JUKEBOX_KEYS, 6);
    public static final Integer REPEAT_ALL_TOOLTIP = registerString(JUKEBOX_KEYS, 7);
    public static final Integer REPEAT_ONE_TOOLTIP = registerString(JUKEBOX_KEYS, 8);
    /**
     * Indices 9 to 15 are the seven table column keys, from COLUMN_TITLE through
     * COLUMN_LIVE_STATUS.
     */
    public static final Integer COLUMN_TITLE = registerString(JUKEBOX_KEYS, 9);
    public static final Integer COLUMN_ARTIST = registerString(JUKEBOX_KEYS, 10);
    public static final Integer COLUMN_ALBUM = registerString(JUKEBOX_KEYS, 11);
    public static final Integer COLUMN_GENRE = registerString(JUKEBOX_KEYS, 12);
    public static final Integer COLUMN_DURATION = registerString(JUKEBOX_KEYS, 13);
    public static final Integer COLUMN_YEAR = registerString(JUKEBOX_KEYS, 14);
    public static final Integer COLUMN_LIVE_STATUS = registerString(JUKEBOX_KEYS, 15);
    /**
     * Indices 16 to 24 are the tree category keys. The constants end in _LABEL although the keys
     * say CATEGORY; index 24 is IDS_JB_CATEGORY_SPECIAL.
     */
    public static final Integer LIBRARY_LABEL = registerString(JUKEBOX_KEYS, 16);
    public static final Integer ARTISTS_LABEL = registerString(JUKEBOX_KEYS, 17);
    public static final Integer ALBUMS_LABEL = registerString(JUKEBOX_KEYS, 18);
    public static final Integer GENRES_LABEL = registerString(JUKEBOX_KEYS, 19);
    public static final Integer RECENT_LABEL = registerString(JUKEBOX_KEYS, 20);
    public static final Integer PLAYLISTS_LABEL = registerString(JUKEBOX_KEYS, 21);
    public static final Integer SHARED_LABEL = registerString(JUKEBOX_KEYS, 22);
    public static final Integer FAVOURITES_LABEL = registerString(JUKEBOX_KEYS, 23);
    public static final Integer SPECIAL_CATEGORY_LABEL = registerString(JUKEBOX_KEYS, 24);
    /**
     * Indices 25 to 34 are the ten track property keys; these constants drop the PROPERTY prefix,
     * so TITLE here is not COLUMN_TITLE.
     */
    public static final Integer TITLE = registerString(JUKEBOX_KEYS, 25);
    public static final Integer ARTIST = registerString(JUKEBOX_KEYS, 26);
    public static final Integer ALBUM = registerString(JUKEBOX_KEYS, 27);
    public static final Integer GENRE = registerString(JUKEBOX_KEYS, 28);
    public static final Integer DURATION = registerString(JUKEBOX_KEYS, 29);
    public static final Integer YEAR = registerString(JUKEBOX_KEYS, 30);
    public static final Integer MODIFIED_DATE = registerString(JUKEBOX_KEYS, 31);
    public static final Integer SIZE = registerString(JUKEBOX_KEYS, 32);
    public static final Integer MULTIPLE_VALUES = registerString(JUKEBOX_KEYS, 33);
    public static final Integer MULTIPLE_TITLE = registerString(JUKEBOX_KEYS, 34);
    /**
     * Indices 35 and 36 are the two track count keys, one for a single track and one for many.
     */
    public static final Integer TRACK_COUNT_ONE = registerString(JUKEBOX_KEYS, 35);
    public static final Integer TRACK_COUNT_MANY = registerString(JUKEBOX_KEYS, 36);
    /**
     * Indices 37 to 39 are the last keys in the array; 39 is the highest valid index.
     */
    public static final Integer MORE_ITEMS = registerString(JUKEBOX_KEYS, 37);
    public static final Integer ALBUMS_VIEW_TIP = registerString(JUKEBOX_KEYS, 38);
    public static final Integer DETAILS_VIEW_TIP = registerString(JUKEBOX_KEYS, 39);
}
