/*
 * Maps integer resource ids to string-table keys and resolves them against a skin's string table.
 * While the class loads, each public constant calls registerString, which takes the lowest unused
 * id from nextFreeKey and stores the matching RESOURCE_KEYS entry under it in resourceStrings.
 * Callers later pass that Integer to getString, which looks up the key and asks the skin for the
 * localized text. Lookups that cannot be resolved return MISSING_MARKER rather than null. The
 * first static block switches tracing to a separate log file on or off.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.DebugSettings;
import qnext.services.api.SkinAPI;

public class LocaleStrings {
  protected static boolean traceEnabled = false;
  public static final String MISSING_MARKER = "***";

  static {
    // Tracing is only considered when a log tag is configured; without one, traceEnabled stays
    // false and every trace branch below is skipped.
    if (null != DebugSettings.LOG_TAG) {
       traceEnabled = DebugLog.getBooleanProperty(
          "LocalizationTrace", true);

       if (traceEnabled) {
       DebugLog.addFileStream(DebugSettings.LOG_TAG,
             "./services/KDbg_LocalizationTrace.log", 0);
       }
    }
  }

  /**
   * The constants below pass positions in this array to registerString, so inserting or reordering
   * an entry shifts the key that every later constant resolves to; a new key belongs at the end
   * with a matching constant.
   */
  private static String[] RESOURCE_KEYS = {
    // Column labels
    "IDS_FILE_TABLE_COL_NAME",
    "IDS_FILE_TABLE_COL_ACTION",
    "IDS_FILE_TABLE_COL_SIZE",
    "IDS_FILE_TABLE_COL_TIME_REMAINING",
    "IDS_FILE_TABLE_COL_SPEED",
    "IDS_FILE_TABLE_COL_STATUS",

    // Status values
    "IDS_FILE_STATUS_NONE",
    "IDS_FILE_STATUS_SEND_REQUEST",
    "IDS_FILE_STATUS_RECEIVE_REQUEST",
    "IDS_FILE_STATUS_DECLINED",
    "IDS_FILE_STATUS_QUEUED",
    "IDS_FILE_STATUS_CONNECTING",
    "IDS_FILE_STATUS_FAILED",
    "IDS_FILE_STATUS_SUCCESS",
    "IDS_FILE_STATUS_PAUSED",
    "IDS_FILE_STATUS_CANCELLED",
    "IDS_FILE_STATUS_NEGOTIATING",
    "IDS_FILE_STATUS_RECONNECTING",
    "IDS_FILE_STATUS_UNKNOWN",
    "IDS_FILE_STATUS_REMOVING",

    // Miscellaneous File strings
    "IDS_FILE_NO_ACTIVE_FILE_TRANSFER",

    // Miscellaneous resource strings.
    "IDS_DLG_TITLE_DISK_WRITE_ERROR",
    "IDS_ERROR",

    // Viewable Elements
    "IDS_MP_LABEL_TIME_TOTAL",
    "IDS_MP_LABEL_TIME_CURRENT",
    "IDS_MP_LABEL_FILE_NAME",

    // Dialogs, errors, and confirmation messages.
    "IDS_MSG_SAVE_IMAGE_DEST_FOLDER",
    "IDS_MSG_ERR_VER_DIFF",
 
	// Properties Dialog Box.
    "IDS_PROPERTIES_COLUMN_PROPERTY",
    "IDS_PROPERTIES_COLUMN_VALUE",
  };

  /**
   * This must stay above the registerString constants: static initializers run in text order, and
   * registering into a table that has not been created yet would fail while the class loads.
   */
  protected static Hashtable resourceStrings = new Hashtable();

  // Transfer-related
  public static final Integer FILE_COL_NAME = registerString(RESOURCE_KEYS, 0);
  /**
   * Ids are handed out in declaration order into an empty table, so FILE_COL_NAME gets 0, this
   * constant gets 1, and so on up to 29 for the last one; the id matches the array index only
   * because of that order.
   */
  public static final Integer FILE_COL_ACTION = registerString(RESOURCE_KEYS, 1);
  public static final Integer FILE_COL_SIZE = registerString(RESOURCE_KEYS, 2);
  public static final Integer FILE_COL_TIME_REMAINING = registerString(RESOURCE_KEYS, 3);
  public static final Integer FILE_COL_SPEED = registerString(RESOURCE_KEYS, 4);
  public static final Integer FILE_COL_STATUS = registerString(RESOURCE_KEYS, 5);

  public static final Integer FILE_STATUS_NONE = registerString(RESOURCE_KEYS, 6);
  public static final Integer FILE_STATUS_SEND_REQUEST = registerString(RESOURCE_KEYS, 7);
  public static final Integer FILE_STATUS_RECEIVE_REQUEST = registerString(RESOURCE_KEYS, 8);
  public static final Integer FILE_STATUS_DECLINED = registerString(RESOURCE_KEYS, 9);
  public static final Integer FILE_STATUS_QUEUED = registerString(RESOURCE_KEYS, 10);
  public static final Integer FILE_STATUS_CONNECTING = registerString(RESOURCE_KEYS, 11);
  public static final Integer FILE_STATUS_FAILED = registerString(RESOURCE_KEYS, 12);
  public static final Integer FILE_STATUS_SUCCESS = registerString(RESOURCE_KEYS, 13);
  public static final Integer FILE_STATUS_PAUSED = registerString(RESOURCE_KEYS, 14);
  public static final Integer FILE_STATUS_CANCELLED = registerString(RESOURCE_KEYS, 15);
  public static final Integer FILE_STATUS_NEGOTIATING = registerString(RESOURCE_KEYS, 16);
  public static final Integer FILE_STATUS_RECONNECTING = registerString(RESOURCE_KEYS, 17);
  public static final Integer FILE_STATUS_UNKNOWN = registerString(RESOURCE_KEYS, 18);
  public static final Integer FILE_STATUS_REMOVING = registerString(RESOURCE_KEYS, 19);

  public static final Integer FILE_NO_ACTIVE_TRANSFER = registerString(RESOURCE_KEYS, 20);


  public static final Integer DISK_WRITE_ERROR_TITLE = registerString(RESOURCE_KEYS, 21);
  public static final Integer ERROR = registerString(RESOURCE_KEYS, 22);

  // Viewable Elements
  public static final Integer MP_TIME_TOTAL = registerString(RESOURCE_KEYS, 23);
  public static final Integer MP_TIME_CURRENT = registerString(RESOURCE_KEYS, 24);
  public static final Integer MP_FILE_NAME = registerString(RESOURCE_KEYS, 25);

  //  Save Image
  public static final Integer SAVE_IMAGE_DEST_FOLDER = registerString(RESOURCE_KEYS, 26);


  // Version Difference Error Message
  public static final Integer ERR_VER_DIFF = registerString(RESOURCE_KEYS, 27);


  // Properties Dialog Box.
  public static final Integer PROPERTIES_COLUMN_PROPERTY = registerString(RESOURCE_KEYS, 28);
  public static final Integer PROPERTIES_COLUMN_VALUE = registerString(RESOURCE_KEYS, 29);

  static {
    // This runs after every constant here has registered, so the logged size is the number of keys
    // this class defines.
    if (traceEnabled) {
      DebugLog.debug(DebugSettings.LOG_TAG,
          "SkinLocaleCommon loaded, resourceStrings - " + resourceStrings.size());
    }
  }

  public static String lookupString(Integer id) {
    return (String) resourceStrings.get(id);
  }

  public static final String getString(Skin vvSkin, Integer resourceId) {
    return findString(vvSkin, lookupString(resourceId));
  }

  /**
   * hash is the string-table key itself, not the Integer id; a null skin or a missing entry logs a
   * warning and yields MISSING_MARKER, so this method never returns null.
   */
  public static final String findString(Skin vvSkin, String hash) {
    if (vvSkin == null) {
      DebugLog.log("Skin is null!", DebugLog.Level.WARN, true);
      return MISSING_MARKER;
    }
    String retval = vvSkin.findStringTableEntry(hash);
    if (retval == null) {
      DebugLog.log("Cannot find the resource with ID \"" + hash + "\"",
                   DebugLog.Level.WARN, true);
      retval = MISSING_MARKER;
    } else if (traceEnabled) {
      DebugLog.debug(DebugSettings.LOG_TAG, "ID \"" + hash + "\" = " + retval);
    }
    return retval;

  }

  /**
   * A null service yields the marker without logging, unlike a null Skin passed to the other
   * overload.
   */
  public static String getString(SkinAPI service, Integer resourceId) {
    if (service == null) {
      return MISSING_MARKER;
    }
    return getString(service.getSkin(), resourceId);
  }

  /**
   * Walks the values of resourceStrings, which are the string-table keys, and resolves each one;
   * results are written only when tracing is on. service must be non-null because getSkin is
   * called for every key.
   */
  public static void logAllStrings(SkinAPI service) {
    Enumeration stringId = resourceStrings.elements();
    String key;
    String retval;
    while (stringId.hasMoreElements()) {
      key = (String) stringId.nextElement();
      retval = service.getSkin().findStringTableEntry(key);
      if (traceEnabled) {
        DebugLog.debug(DebugSettings.LOG_TAG, "ID \"" + key + "\" = " + retval);
      }
    }
  }

  protected static Integer registerString(String[] hashTable, int index) {
    Integer resourceId = nextFreeKey();
    if (traceEnabled) {
      DebugLog.debug(DebugSettings.LOG_TAG, "New hash value: \"" + hashTable[index] + "\", ID: " + resourceId);
    }
    resourceStrings.put(resourceId, hashTable[index]);
    return resourceId;
  }

  /**
   * Returns the smallest id missing from 0 up to the current maximum, otherwise the table size.
   * Traced: an empty table gives maxHash -1 and returns 0; ids 0..4 leave no gap and return 5; ids
   * 0, 1 and 3 return 2.
   */
  protected static Integer nextFreeKey() {
    HashSet set = new HashSet();
    int maxHash = -1;

    Enumeration keyList = resourceStrings.keys();
    Integer key;
    while (keyList.hasMoreElements()) {
      key = (Integer) keyList.nextElement();
      if (maxHash < key.intValue()) {
        maxHash = key.intValue();
      }
      set.add(key);
    }

    for (int i = 0; i < maxHash; i++) {
      key = new Integer(i);
      if (!set.contains(key)) {
        return key;
      }
    }
    return new Integer(resourceStrings.size());
  }
}
