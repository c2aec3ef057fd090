package qnext.external.services.common.gui.theme;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.external.services.common.gui.border.BoxLineBorder;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.text.MessageFormatter;

/**
 * Simple implementation for <code>Theme</code> that only holds certain default values of the
 * <code>Theme</code> interface.
 */
public class DefaultTheme implements Theme {

  /**
   * Constructs a <code>DefaultTheme</code> with some default <code>String</code>s,
   * <code>Color</code>s, <code>Border</code>s and a <code>Style</code>.
   */
  public DefaultTheme(final boolean reportMissing) {
    this.reportMissing = reportMissing;

    // DEFAULT_STRING_ID is stored as MISSING_STRING itself.
    putString(DEFAULT_STRING_ID, MISSING_STRING);

    // Colors are stored before any border, because createFocusBorder and createRolloverBorder read
    // FOCUS_COLOR_ID and ROLLOVER_BORDER_COLOR_ID through getColor. Moving them below would give
    // those borders the red DEFAULT_COLOR_ID.
    putColor(DEFAULT_COLOR_ID, Color.RED);

    putColor(LIST_ALTERNATE_COLOR_ID, Color.BLUE);

    putColor(FOCUS_COLOR_ID, Color.BLUE);

    putColor(ROLLOVER_COLOR_ID, new Color(0xef, 0xf8, 0xfd));

    putColor(ROLLOVER_BORDER_COLOR_ID, new Color(0xd8, 0xf0, 0xfa));

    putColor(ERROR_COLOR_ID, new Color(128, 0, 0));

    putBorder(DEFAULT_BORDER_ID, new LineBorder(Color.ORANGE, 1));

    putBorder(INSET_BORDER_ID, new LineBorder(new Color(128, 128, 128), 1));

    putBorder(CELL_FOCUS_BORDER_ID, createFocusBorder(1, 1, 1, 1, false, false));
    putBorder(CELL_NO_FOCUS_BORDER_ID, BorderFactory.createEmptyBorder(1, 1, 1, 1));

    putBorder(LEAD_TABLE_FOCUS_LEFT_BORDER_ID, createFocusBorder(1, 3, 1, 3, false, true));
    putBorder(LEAD_TABLE_FOCUS_MIDDLE_BORDER_ID, createFocusBorder(1, 3, 1, 3, true, true));
    putBorder(LEAD_TABLE_FOCUS_RIGHT_BORDER_ID, createFocusBorder(1, 3, 1, 3, true, false));
    putBorder(LEAD_TABLE_FOCUS_BORDER_ID, createFocusBorder(1, 3, 1, 3, false, false));
    putBorder(LEAD_TABLE_NO_FOCUS_BORDER_ID, BorderFactory.createEmptyBorder(1, 3, 1, 3));

    // If the look and feel has no "TextField.border", null is stored. getBorder then treats the
    // entry as absent and returns the DEFAULT_BORDER_ID border.
    loadUiBorder(INPUT_BORDER_ID, "TextField.border");

    putBorder(ROLLOVER_BORDER_ID, createRolloverBorder(1, 3, 1, 3, false, false));
    putBorder(ROLLOVER_LEFT_BORDER_ID, createRolloverBorder(1, 3, 1, 3, false, true));
    putBorder(ROLLOVER_RIGHT_BORDER_ID, createRolloverBorder(1, 3, 1, 3, true, false));
    putBorder(ROLLOVER_MIDDLE_BORDER_ID, createRolloverBorder(1, 3, 1, 3, true, true));

    // Gives getStyle2 a default to fall back to.
    putStyle(DEFAULT_STYLE_ID, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
  }

  public String getString(final String uid) {
    return getFormattedString(uid, null);
  }

  public int getInt(final String uid, final int defaultValue) {
    final String value = getString(uid);
    int result = defaultValue;
    // MISSING_STRING counts as absent and yields defaultValue. Text such as "42" gives 42, while "
    // 42" or "4.2" fails to parse and also yields defaultValue.
    if (null != value && false == value.equals(MISSING_STRING)) {
      try {
        result = Integer.parseInt(value);
      }
      catch (final NumberFormatException e) {
        if (reportMissing) logWarning("Cannot parse string " + uid + " '" + value + "' to " +
                                       "integer: " + e);
      }
    }
    return result;
  }

  public String getFormattedString(final String uid, final Object[] args) {
    String value = (String) strings.get(uid);
    // Formatting happens only when the string exists and args is non-null. With null args the
    // stored text is returned unformatted, and a stored null value also becomes MISSING_STRING.
    if (null != value && null != args) value = MessageFormatter.format(value, args);
    if (null == value) {
      if (reportMissing) logWarning("Cannot find string " + uid);
      value = MISSING_STRING;
    }
    return value;
  }

  public Color getColor(final String uid) {
    Color color = (Color) colors.get(uid);
    if (null == color) {
      if (reportMissing) logWarning("Cannot find default color: " + uid);
      // An unknown uid gets the DEFAULT_COLOR_ID color (red), so this never returns null unless
      // that entry is replaced.
      color = (Color) colors.get(DEFAULT_COLOR_ID);
    }
    return color;
  }

  public Border getBorder(final String uid) {
    Border border = (Border) borders.get(uid);
    if (null == border) {
      if (reportMissing) logWarning("Cannot find default border: " + uid);
      border = (Border) borders.get(DEFAULT_BORDER_ID);
    }
    return border;
  }

  public Icon getIcon(final String uid) {
    Icon icon = (Icon) icons.get(uid);    
    // Icons have no default entry; the map starts empty, so this returns null for any uid not
    // added through putIcon.
    if (null == icon) {
      if (reportMissing) logWarning("Cannot find default icon: " + uid);
    }
    return icon;
  }

  public AttributeSet getStyle2(final String uid) {
    AttributeSet style = (AttributeSet) styles.get(uid);
    if (null == style) {
      if (reportMissing) logWarning("Cannot find default style: " + uid);
      style = (AttributeSet) styles.get(Theme.DEFAULT_STYLE_ID);
    }
    return style;
  }

  /**
   * Adds a string. If a string with the UID exists it is replaced.
   *
   * @param uid the UID
   * @param string the string
   * @throws NullPointerException if <code>uid</code> is <code>null</code>
   */
  protected final void putString(final String uid, final String string)
      throws NullPointerException {
    // HashMap accepts null keys, so the check is made here.
    if (null == uid) throw new NullPointerException("uidString");
    strings.put(uid, string);
  }

  /**
   * Adds a border. If a border with the uid exists it is replaced.
   *
   * @param uid the uid
   * @param border the border
   * @throws NullPointerException if <code>uid</code> is <code>null</code>
   */
  protected final void putBorder(final String uid, final Border border) {
    if (null == uid) {
      throw new NullPointerException("uidBorder");
    }
    // Unlike the other put methods, replacing a border logs a warning, and only when reportMissing
    // is true.
    if (borders.containsKey(uid)) logWarning("Border already exists: " + uid);
    borders.put(uid, border);
  }

  protected void loadUiBorder(final String uidBorder, final String uidBorderUI) {
    // Only the UI key is checked here; a null uidBorder throws from putBorder after the UIManager
    // lookup.
    if (null == uidBorderUI) {
      throw new NullPointerException("uidBorderUI");
    }
    final Border border = UIManager.getBorder(uidBorderUI);
    if (null == border && reportMissing) {
      logWarning("Cannot find border with uid: " + uidBorderUI);
    }
    putBorder(uidBorder, border);
  }

  /**
   * Adds a color. If a color with the uid exists it is replaced.
   *
   * @param uidColor the uid
   * @param color the color
   * @throws NullPointerException if <code>uidColor</code> is <code>null</code>
   */
  protected final void putColor(final String uidColor, final Color color) {
    if (null == uidColor) {
      throw new NullPointerException("uidColor");
    }
    colors.put(uidColor, color);
  }

  /**
   * Adds an icon. If an image with the uid exists it is replaced.
   *
   * @param uidIcon the icon's uid
   * @param icon the icon
   * @throws NullPointerException if <code>uidIcon</code> is <code>null</code>
   */
  protected final void putIcon(final String uidIcon, final Icon icon) {
    if (null == uidIcon) {
      throw new NullPointerException("uidIcon");
    }
    icons.put(uidIcon, icon);
  }

  /**
   * Adds a <code>Style</code>. If there is an entry with the same <code>uidStyle</code> it is
   * replaced.
   *
   * @param uidStyle the uid of the <code>Style</code>
   * @param style the <code>Style</code>
   * @throws NullPointerException if <code>uidStyle</code> is <code>null</code>
   */
  protected final void putStyle(final String uidStyle, final AttributeSet style)
      throws NullPointerException {
    if (null == uidStyle) {
      throw new NullPointerException("uidStyle");
    }
    styles.put(uidStyle, style);
  }

  /**
   * Logs a warning message if <code>reportMissing</code> is <code>true</code>.
   *
   * @param message the warning message
   */
  protected void logWarning(final String message) {
    // The reportMissing test here also covers callers that skip it; callers that test first only
    // avoid building the message.
    if (reportMissing) DebugLog.log(message, DebugLog.Level.WARN, false);
  }

  protected Border createBorder(final Color color, final int topThickness,
                                final int leftThickness, final int bottomThickness,
                                final int rightThickness, final boolean focus,
                                final boolean fillCorner) {
    return new BoxLineBorder(color, topThickness, leftThickness, bottomThickness, rightThickness,
                             focus, fillCorner);
  }

  protected Border createFocusBorder(final int topThickness, final int leftThickness,
                                     final int bottomThickness, final int rightThickness,
                                     final boolean rounded, final boolean fillCorner) {
    return createBorder(getColor(FOCUS_COLOR_ID), topThickness,
                        leftThickness, bottomThickness, rightThickness, rounded, fillCorner);
  }

  protected Border createRolloverBorder(final int topThickness, final int leftThickness,
                                        final int bottomThickness, final int rightThickness,
                                        final boolean rounded, final boolean fillCorner) {
    return createBorder(getColor(ROLLOVER_BORDER_COLOR_ID), topThickness,
                        leftThickness, bottomThickness, rightThickness, rounded, fillCorner);
  }

  /**
   * Static so that SkinTheme builds styles the same way.
   */
  public static final AttributeSet createStyle(final Color color, final boolean bold,
                                               final boolean italic, final boolean underline) {
    final SimpleAttributeSet attribs = new SimpleAttributeSet();
    StyleConstants.setForeground(attribs, color);
    StyleConstants.setBold(attribs, bold);
    StyleConstants.setItalic(attribs, italic);
    StyleConstants.setUnderline(attribs, underline);
    return attribs;
  }

  /**
   * If missing elements should be reported.
   */
  protected final boolean reportMissing;

  /**
   * The strings of this <code>Theme</code>.
   *
   * Initially filled with a hard coded "fallback" string.
   */
  private final Map strings = new HashMap();

  /**
   * The colors of this <code>Theme</code>.
   *
   * Initially filled with a set of hard-coded colors.
   */
  private final Map colors = new HashMap();

  /**
   * The borders of this <code>Theme</code>.
   *
   * Initially filled with a set of hard coded "fallback" borders.
   */
  private final Map borders = new HashMap();

  /**
   * The images of this <code>Theme</code>.
   *
   * Initially no icons are added.
   */
  private final Map icons = new HashMap();

  /**
   * The <code>Style</code>s of this <code>Theme</code>.
   *
   * Initially filled with the default style.
   */
  private final Map styles = new HashMap();

}
