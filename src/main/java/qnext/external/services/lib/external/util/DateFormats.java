package qnext.external.services.lib.external.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.WeakHashMap;

public class DateFormats {
  private static final WeakHashMap formatCache = new WeakHashMap();

  // Default pattern for .now 
  public static final String defaultPattern = "dd.MM.yyyy HH:mm:ss:S";

// Public methods -------------------------------------------------------------

  /**  Replacement of the SimpleDateFormat.format(new Date(now())) 
   * @return String "now" representation
   */
  public static String now() {
    return format(new Date());
  }

  /**  Replacement of the SimpleDateFormat.format(new Date(millis)) 
   * @param millis  milliseconds value
   * @return String time representation
   */
  public static String formatMillis(long millis) {
    return format(new Date(millis));
  }

  /** 
   * @param date date to print
   * @return String representation of the date with default pattern
   * @throws NullPointerException if date or pattern is null
   */
  public static String format(Date date) throws NullPointerException {
    return format(date, defaultPattern);
  }
  /** 
   * Replacement of the SimpleDateFormat.format(new Date(millis)) 
   *
   * @param millis  milliseconds value
   * @throws NullPointerException if pattern is null
   */
  public static final String formatMillis(long millis, String pattern) {
     return format(new Date(millis), pattern);
  }

  /** 
   * Creates a date format with the use of the cache
   *
   * @param date date to print
   * @param pattern date pattern
   * @return String representation of the date with the given pattern
   * @throws NullPointerException if date or pattern is null
   * @throws IllegalArgumentException if invalid pattern is specified
   */
  public final static String format(Date date, String pattern) 
    throws NullPointerException, IllegalArgumentException {
    if (null == date) {
      throw new NullPointerException("date");
    }
    if (null == pattern) {
      throw new NullPointerException("pattern");
    }

    SimpleDateFormat format = null;
    synchronized (formatCache) {
      format = (SimpleDateFormat)formatCache.get(pattern);
      if (null == format) {
        format =  new SimpleDateFormat(pattern);
        formatCache.put(pattern, format);
      }
    }
    synchronized (format) {
      return format.format(date);
    }
  }
}
