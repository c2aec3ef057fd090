package qnext.external.services.common.gui.skin;

/**
 * Key strings for skin images, templates and colours. SORT_UP_IMAGE, for example, is
 * "Image.Sort.Up".
 */
public abstract class SkinKeys {
    /**
     * The prefixes are not final, so they are not compile-time constants. They must stay above the
     * keys built from them, or those keys would read null.
     */
    private static String COMMON_PREFIX = "Common.";
    private static String IMAGE_PREFIX = "Image.";
    public static final String SORT_UP_IMAGE = (IMAGE_PREFIX + "Sort.Up");
    public static final String SORT_DOWN_IMAGE = (IMAGE_PREFIX + "Sort.Down");
    public static final String SELECT_VIEW = (COMMON_PREFIX + "SelectView");
    public static final String SELECT_ALL = (COMMON_PREFIX + "SelectAll");
    public static final String FILE_SMALL_IMAGE = (IMAGE_PREFIX + "File.Small");
    public static final String REMOVE = (COMMON_PREFIX + "Remove");
    public static final String INSTANCE_STATE = "InstanceState";
    public static final String SUB_TITLE = "SubTitle";
    /**
     * Unlike the other keys, this one can be reassigned.
     */
    public static String GUI_ENABLED = "GuiEnabled";

    public static final String SEARCH_FOLDER_OPEN_IMAGE =
            "Image.Search.Folder.Open";

    /**
	 * key for the color of "alternate" items in a list or listview
	 */
	public static final String ALTERNATE_COLOR_KEY =
			"Service.Color.List.Alternate";


	/**
	 * key for font to be used in main header text
	 */
	public static final String HEADER_FONT_KEY = "Service.Font.Header";

	/**
	 * key for the "friend" font template
	 */
	public static final String FRIEND_FONT_KEY = "Service.Font.Friend";

	/**
	 * key for the standard font template
	 */
	public static final String STANDARD_FONT_KEY = "Service.Font.Standard";

}
