package qnext.external.services.common.gui.theme;

/**
 * Localizable strings of the client. A string table manages strings.
 */
public interface StringTable {

  /**
   * Default string. Is returned whenever some string cannot be retrieved.
   */
  String DEFAULT_STRING_ID = "IDS_DEFAULT";

  /**
   * String representing missing strings.
   */
  String MISSING_STRING = "???";

  /**
   * Returns the string with the specified uid.
   *
   * @param uidString the uid of the string
   * @return the string, <code>MISSING_STRING</code> if no string with the specified
   *         <code>uidString</code> can be found
   */
  String getString(String uidString);

  /**
   * Returns the integer value of the string with the specified uid.
   *
   * @param uidString the uid of the string
   * @param defaultInt the default integer value to be returned if the string cannot be retrieved
   */
  int getInt(String uidString, int defaultInt);

  /**
   * Returns the formatted string with the specified uid using the specified <code>args</code>.
   *
   * @param uidString the uid of the string
   * @param args the arguments to format with
   * @return the formatted string, <code>MISSING_STRING</code> if no string with the specified
   *         <code>uidString</code> can be found
   */
  String getFormattedString(String uidString, Object[] args);
}
