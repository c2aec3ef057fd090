package qnext.external.services.common.gui.theme;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;

/**
 * Skinnable elements of the client application.
 *
 * A theme manages application specific values, i.e.:
 * <ul>
 * <li>colors
 * <li>strings
 * <li>images
 * <li>borders
 * <li>styles
 * </ul>
 * Each value has a unique uid to retrieve it by.
 *
 * @see StringTable
 */
public interface Theme extends StringTable {

  /**
   * Default color. Is returned whenever some color cannot be retrieved.
   */
  String DEFAULT_COLOR_ID = "IDC_DEFAULT";
    
  /**
   * Background color of alternating rows.
   */
  String LIST_ALTERNATE_COLOR_ID = "Service.Color.List.Alternate";
  
  /**
   * Color of focus borders.
   */
  String FOCUS_COLOR_ID = "Service.Color.Focus";

  /**
   * Client area of a divison item when the cursor hovers over it.
   */
  String ROLLOVER_COLOR_ID = "Color.Rollover";

  /**
   * Border of a divison item when the cursor hovers over it.
   */
  String ROLLOVER_BORDER_COLOR_ID = "Color.Border.Rollover";

  /**
   * Color to indicate errors.
   */
  String ERROR_COLOR_ID = "Status.Error.Color";

  /**
   * Default border. Is returned whenever some border cannot be retrieved.
   */
  String DEFAULT_BORDER_ID = "IDB_DEFAULT";

  /**
   * Border around cell renderer components when they have the focus.
   */
  String CELL_FOCUS_BORDER_ID = "Border.Cell.Focus";

  /**
   * Border around cell renderer components when they don't have a focus.
   */
  String CELL_NO_FOCUS_BORDER_ID = "Border.Cell.NoFocus";

  /**
   * Inset border.
   */
  String INSET_BORDER_ID = "Border.Inset";

  /**
   * The border that shows what row or column has the focus in a table/column list.
   */
  String LEAD_TABLE_FOCUS_BORDER_ID = "Border.Lead.Table.Focus";

  /**
   * The border of the lead row or column in a table/column list when it shows no focus.
   */
  String LEAD_TABLE_NO_FOCUS_BORDER_ID = "Border.Lead.Table.NoFocus";

  /**
   * Left part of the focus border around the lead cell/row.
   */
  String LEAD_TABLE_FOCUS_LEFT_BORDER_ID = "Border.Lead.Table.Focus.Left";

  /**
   * Middle part of the focus border around the lead cell/row.
   */
  String LEAD_TABLE_FOCUS_MIDDLE_BORDER_ID = "Border.Lead.Table.Focus.Middle";

  /**
   * Right part of the focus border around the lead cell/row.
   */
  String LEAD_TABLE_FOCUS_RIGHT_BORDER_ID = "Border.Lead.Table.Focus.Right";

  /**
   * Input border of borderless components.
   */
  String INPUT_BORDER_ID = "Border.Input";

  /**
   * Border of a division item when the cursor hovers over it.
   */
  String ROLLOVER_BORDER_ID = "Border.Rollover";

  /**
   * Left border of a division item when the cursor hovers over it, rollovered division items
   * are often aligned horizontally so that the rollover border consist of a left border,
   * some middle borders and a right border.
   */
  String ROLLOVER_LEFT_BORDER_ID = "Border.Rollover.Left";

  /**
   * Right border of a division item when the cursor hovers over it, rollovered division items
   * are often aligned horizontally so that the rollover border consist of a left border,
   * some middle borders and a right border.
   */
  String ROLLOVER_RIGHT_BORDER_ID = "Border.Rollover.Right";

  /**
   * Middle border of a division item when the cursor hovers over it, rollovered division items
   * are often aligned horizontally so that the rollover border consist of a left border,
   * some middle borders and a right border.
   */
  String ROLLOVER_MIDDLE_BORDER_ID = "Border.Rollover.Middle";

  /**
   * Small image of a closed folder.
   */
  String FOLDER_CLOSED_SMALL_ICON_ID = "Image.Folder.Closed.Small";

  /**
   * Large image of a closed folder.
   */
  String FOLDER_CLOSED_LARGE_ICON_ID = "Image.Folder.Closed.Large";

  /**
   * Small file icon.
   */
  String FILE_SMALL_ICON_ID = "Image.File.Small";

  /**
   * Large file icon.
   */
  String FILE_LARGE_ICON_ID = "Image.File.Large";

  /**
   * Default style. Is returned whenever some style cannot be retrieved.
   */
  String DEFAULT_STYLE_ID = "IDA_DEFAULT";

  /**
   * Returns the color with the specified uid.
   *
   * @param uidColor the uid of the color
   * @return the color, <code>null</code> if no color with the specified <code>uidColor</code>
   *         can be found
   */
  Color getColor(String uidColor);

  /**
   * Returns the border with the specified uid.
   *
   * @param uidBorder the uid of the border
   * @return the border, <code>null</code> if no border with the specified <code>uidBorder</code>
   *         can be found
   */
  Border getBorder(String uidBorder);

  /**
   * Returns the image with the specified uid.
   *
   * @param uidImage the uid of the image
   * @return the image, <code>null</code> if no image with the specified <code>uidImage</code>
   *         can be found
   */
  Icon getIcon(String uidImage);

  /**
   * Returns the style with the specified uid.
   *
   * @param uidStyle the uid of the style
   * @return the style, <code>null</code> if no style with the specified <code>uidStyle</code> can be found
   */
  AttributeSet getStyle2(String uidStyle);
}
