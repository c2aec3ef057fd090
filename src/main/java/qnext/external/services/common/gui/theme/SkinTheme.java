package qnext.external.services.common.gui.theme;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleContext;

import org.xml.sax.SAXException;

import qnext.external.services.common.gui.border.BoxLineBorder;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.text.MessageFormatter;

/**
 * Implementation of <code>Theme</code> to retrieve skin elements from a skin.
 */
public class SkinTheme implements Theme {

  /**
   * The skin to retrieve elements from.
   */
  protected final Skin skin;

  /**
   * If missing elements should be reported.
   */
  protected final boolean reportMissing;

  /**
   * The theme to use as a fallback.
   */
  protected final Theme fallback;

  /**
   * Constructs a <code>SkinTheme</code> with missing elements reported and no
   * fallback theme.
   *
   * @param skin the skin to retrieve elements from
   * @throws NullPointerException if <code>skin</code> is <code>null</code>
   */
  public SkinTheme(final Skin skin) throws NullPointerException {
    this(skin, true, null);
  }

  /**
   * Constructs a <code>SkinTheme</code>.
   *
   * @param skin the skin to retrieve elements from
   * @param reportMissing if missing elements should be reported
   * @param fallback the theme to use as a fallback
   * @throws NullPointerException if <code>skin</code> is <code>null</code>
   */
  public SkinTheme(final Skin skin, final boolean reportMissing,
                   final Theme fallback)
      throws NullPointerException {
    // Checked before any field is set or any border is built, since the constructor reads the skin
    // right away.
    if (null == skin) {
      throw new NullPointerException("skin");
    }
    this.skin = skin;
    this.reportMissing = reportMissing;
    this.fallback = fallback;

    // skin and fallback must be assigned before this point, because createFocusBorder and
    // createRolloverBorder call getColor, which reads both. getColor is overridable, and an
    // override runs here before any subclass fields are set.
    putBorder(CELL_FOCUS_BORDER_ID, createFocusBorder(1, 1, 1, 1, false, false));
    putBorder(CELL_NO_FOCUS_BORDER_ID, BorderFactory.createEmptyBorder(1, 1, 1, 1));
    putBorder(LEAD_TABLE_FOCUS_LEFT_BORDER_ID, createFocusBorder(1, 3, 1, 3, false, true));
    putBorder(LEAD_TABLE_FOCUS_MIDDLE_BORDER_ID, createFocusBorder(1, 3, 1, 3, true, true));
    putBorder(LEAD_TABLE_FOCUS_RIGHT_BORDER_ID, createFocusBorder(1, 3, 1, 3, true, false));
    putBorder(LEAD_TABLE_FOCUS_BORDER_ID, createFocusBorder(1, 3, 1, 3, false, false));
    putBorder(LEAD_TABLE_NO_FOCUS_BORDER_ID, BorderFactory.createEmptyBorder(1, 3, 1, 3));

    putBorder(ROLLOVER_BORDER_ID, createRolloverBorder(1, 3, 1, 3, false, false));
    putBorder(ROLLOVER_LEFT_BORDER_ID, createRolloverBorder(1, 3, 1, 3, false, true));
    putBorder(ROLLOVER_RIGHT_BORDER_ID, createRolloverBorder(1, 3, 1, 3, true, false));
    putBorder(ROLLOVER_MIDDLE_BORDER_ID, createRolloverBorder(1, 3, 1, 3, true, true));

    // A missing frame border is stored as null. getBorder uses containsKey, so it returns that
    // null without consulting fallback.
    loadFrameBorder(INPUT_BORDER_ID);
    loadFrameBorder(INSET_BORDER_ID);
  }

  public String getString(final String uid) {
    String result = skin.findStringTableEntry(uid, true);
    if (null == result) {
      if (reportMissing) logWarning("Cannot find skin string " + uid);
      // The fallback may itself return MISSING_STRING. Only a null from it is replaced here, so
      // the result is never null.
      if (null != fallback) result = fallback.getString(uid);
      if (null == result) result = MISSING_STRING;
    }
    return result;
  }

  public int getInt(final String uid, final int defaultValue) {
    final String value = getString(uid);
    int result = defaultValue;
    if (null != value && false == value.equals(MISSING_STRING)) {
      try {
        result = Integer.parseInt(value);
      }
      catch (NumberFormatException e) {
        if (reportMissing) logWarning("Cannot parse string " + uid + " '" + value + "' to " +
                                       "integer: " + e);
      }
    }
    return result;
  }

  /**
   * Formatting runs even when args is null and on MISSING_STRING as well, unlike DefaultTheme,
   * which returns the raw string for null args.
   */
  public String getFormattedString(final String uid, final Object[] args) {
    String result;
    final String value = getString(uid);
    if (null != value) result = MessageFormatter.format(value, args);
    else result = MISSING_STRING;
    return result;
  }

  public Color getColor(final String uid) {
    // A null uid throws here, whereas DefaultTheme returns its default color.
    if (null == uid) {
      throw new NullPointerException("uidColor");
    }
    Color color = null;
    // These three colors come from dedicated skin accessors, not from properties. For other uids a
    // skin property wins over a constant with the same name.
    if (uid.equals(FOCUS_COLOR_ID)) {
      color = skin.getFocusColor();
    }
    else if (uid.equals(ROLLOVER_COLOR_ID)) {
      color = skin.getRolloverColor();
    }
    else if (uid.equals(ROLLOVER_BORDER_COLOR_ID)) {
      color = skin.getRolloverBorderColor();
    }
    else {
      String value = skin.getProperty(uid);
      if (null == value) value = skin.findConstant(uid);
      if (null != value) {
        try {
          color = SkinUtils.parseColor(value, null);
        }
        catch (SAXException e) {
          // Bad color data is logged as an error whatever reportMissing says, and color stays
          // null.
          DebugLog.log("Color '" + uid + "' contains not valid data: " + value +
                             ": " + e.toString(), DebugLog.Level.ERROR, false);
        }
      }
      else if (reportMissing) logWarning("Cannot find skin color with uid: " + uid);
    }
    // The fallback covers every null outcome, including a failed parse. Without a fallback, or if
    // the fallback also has nothing, null is returned.
    if (null == color && null != fallback) color = fallback.getColor(uid);
    return color;
  }

  public Border getBorder(final String uid) {
    Border result = null;
    // containsKey tells a stored null apart from an unknown uid. Only unknown uids reach the
    // warning and the fallback.
    if (borders.containsKey(uid)) result = (Border) borders.get(uid);
    else {
      logWarning("Cannot find skin border with uid: " + uid);
      if (null != fallback) result = fallback.getBorder(uid);
    }
    return result;
  }

  public Icon getIcon(final String uid) {
    // The image lookup is static on Skin, not on this instance's skin.
    Icon result = Skin.findImage(uid, false);
    if (null == result) {
      if (reportMissing) logWarning("Cannot find skin icon with uid: " + uid);
      if (null != fallback) result = fallback.getIcon(uid);
    }
    return result;
  }

  public AttributeSet getStyle2(final String uid) {
    // Only loadStyle and putStyle fill this map, and the constructor adds nothing to it.
    AttributeSet result = (AttributeSet) styles.get(uid);
    if (null == result) {
      logWarning("Cannot find skin style with uid: " + uid);
      if (null != fallback) result = fallback.getStyle2(uid);
      else result = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    }
    return result;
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
    borders.put(uid, border);
  }

  /**
   * Retrieves a frame border from the skin and adds it wrapped in a <code>SkinBorder</code>.
   * If there is no frame border with the uid, <code>null</code> is added.
   *
   * @param uidBorder the uid of the frame border
   * @throws NullPointerException if <code>uidBorder</code> is <code>null</code>
   */
  protected void loadFrameBorder(final String uidBorder)
      throws NullPointerException {
    if (null == uidBorder) {
      throw new NullPointerException("uidBorder");
    }
    final FrameBorder frameBorder = skin.findBorder(uidBorder);
    SkinBorder border = null;
    // The FrameBorder is wrapped so it can be stored and returned as a Swing Border.
    if (null != frameBorder) border = new SkinBorder(frameBorder);
    else if (reportMissing) logWarning("Cannot find frame border with uid: " + uidBorder);
    putBorder(uidBorder, border);
  }

  /**
   * Adds a <code>Style</code>. If there is an entry with the same <code>uidStyle</code> it is
   * replaced.
   *
   * @param uidStyle the uid of the <code>Style</code>
   * @param style the <code>Style</code>
   */
  protected void putStyle(final String uidStyle, final AttributeSet style) {
    if (null == uidStyle) {
      throw new NullPointerException("uidStyle");
    }
    styles.put(uidStyle, style);
  }

  /**
   * Adds a <code>Style</code> for the passed in UID.
   *
   * Retrieves the style property with the passed in UID and adds the
   * corresponding style.
   *
   * Style properties have the following format:
   * <pre>
   * <em>style_id</em>=forecolor=<em>r</em>,<em>g</em>,<em>b</em>;[bold=<i>true</i>;][italic=<i>true</i>;][underline=<i>true</i>;]
   * </pre>
   *
   * @param uidStyle the uid of the <code>Style</code> which is also the SKIN property key
   */
  protected void loadStyle(final String uidStyle) {
    final String styleKey = uidStyle;
    final String styleProp = skin.getProperty(styleKey);
    if (null == styleProp) {
      logWarning("Cannot find skin style property: " + styleKey);
      return;
    }
    try {
      // For example "forecolor=255,0,0;bold=true;" gives red with bold set. The semicolon after
      // blue is required, and text may come before or after the forecolor part.
      final Matcher matcher = STYLE_PATTERN.matcher(styleProp);
      if (true == matcher.matches()) {
        final int r = Integer.parseInt(matcher.group(1));
        final int g = Integer.parseInt(matcher.group(2));
        final int b = Integer.parseInt(matcher.group(3));
        // A flag is on only if its exact text with the trailing semicolon appears anywhere, so
        // "bold=true" without a semicolon, or "bold=false;", leaves it off. \d{1,3} admits values
        // up to 999; the Color constructor rejects anything above 255, and the RuntimeException
        // branch below logs it.
        putStyle(uidStyle, createStyle(new Color(r, g, b),
                                       (-1 != styleProp.indexOf("bold=true;")),
                                       (-1 != styleProp.indexOf("italic=true;")),
                                       (-1 != styleProp.indexOf("underline=true;"))));
      }
      else logWarning("Style value '" + styleProp + "' does not match pattern: " + STYLE_PATTERN);
    }
    catch (final NumberFormatException e) {
      logWarning("Invalid style value: " + styleProp + ": " + e.toString());
    }
    catch (final RuntimeException e) {
      logWarning("Invalid style value: " + styleProp + ": " + e.toString());
    }
  }

  /**
   * Creates a style with the given attributes.
   */
  protected AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline) {
    return DefaultTheme.createStyle(color, bold, italic, underline);
  }

  /**
   * Factory method to create a border.
   */
  protected Border createBorder(final Color color, final int topThickness,
                                final int leftThickness, final int bottomThickness,
                                final int rightThickness, final boolean focus,
                                final boolean fillCorner) {
    return new BoxLineBorder(color, topThickness, leftThickness, bottomThickness, rightThickness,
                             focus, fillCorner);
  }

  /**
   * Factory method to create a focus border in the focus color.
   */
  protected Border createFocusBorder(final int topThickness, final int leftThickness,
                                     final int bottomThickness, final int rightThickness,
                                     final boolean rounded, final boolean fillCorner) {
    return createBorder(getColor(FOCUS_COLOR_ID), topThickness,
                        leftThickness, bottomThickness, rightThickness, rounded, fillCorner);
  }

  /**
   * Factory method to create a rollover border in the rollover border color.
   */
  protected Border createRolloverBorder(final int topThickness, final int leftThickness,
                                        final int bottomThickness, final int rightThickness,
                                        final boolean rounded, final boolean fillCorner) {
    return createBorder(getColor(ROLLOVER_BORDER_COLOR_ID), topThickness,
                        leftThickness, bottomThickness, rightThickness, rounded, fillCorner);
  }

  /**
   * Logs a warning message if <code>reportMissing</code> is <code>true</code>.
   *
   * @param message the warning message
   */
  protected void logWarning(final String message) {
    if (reportMissing) DebugLog.log(message, DebugLog.Level.WARN, false);
  }

  /**
   * The REGEX to decompose the java-like Style property definition.
   */
  private final Pattern STYLE_PATTERN = Pattern.compile(".*forecolor=(\\d{1,3}),(\\d{1,3}),(\\d{1,3});.*");

  /**
   * The borders of this <code>Theme</code>.
   *
   * Initially filled with a set of hard coded "fallback" borders.
   */
  private final Map borders = new HashMap();

  /**
   * The <code>Style</code>s of this <code>Theme</code>.
   */
  private final Map styles = new HashMap();

}
