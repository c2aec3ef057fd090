package qnext.external.services.jukebox.client.gui.queue.model;

import java.util.Iterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.table.model.ColumnInfo;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.jukebox.client.gui.table.cells.FlagCell;
import qnext.services.api.SkinAPI;

/*

 GUI table of cell contents

*/
public class QueueTableModel
  extends MultiTypeTableModel
{

  /**
   * NORMAL shows six columns, PLAY_NOW two with a combined title, and LIVE adds an editable status
   * column at index 6.
   */
  public static enum Mode { NORMAL, PLAY_NOW, LIVE }

  private SkinAPI skin;
  private Mode mode;

/**
 * Constructs a new object.
 *
 */
  public QueueTableModel(SkinAPI skin, Mode mode) {
    this.skin = skin;
    this.mode = mode;
    // wire up the columns
    ColumnInfo[] info = QueueEntry.createColumns(skin, mode);
    for (int i=0; i<info.length; i++) {
      // Columns are appended in createColumns order; cell positions in QueueEntry must follow the
      // same order.
      columns.add(info[i]);
    }
    comparator = new QueueRowComparator();
    // Default sort is column 0 (title), ascending.
    comparator.setColumn(0); // initial sort column is title
    comparator.setAscending(true);
  }

/**
 * Add this track to the table.
 *
 * @param title - added track's title.
 * @param trackNum - track number.
 * @param artist - entry's artist.
 * @param album - entry's album.
 * @param genre - entry's genre.
 * @param year - entry's song year.
 * @param duration - entry's duration.
 * @param playable - playable flag.
 * @param errored - error flag.
 * @param userData - payload.
 * @param row - where to add the entry.
 *
 * @exception TableException - thrown by the table
 */
  public void addTrack(String title, int trackNum, String artist,
                        String album, String genre, String year,
                        Long duration, boolean playable,
                        boolean errored, VersionedItem userData,
                        int row)
    throws TableException {
    QueueEntry entry = createEntry(title, trackNum, artist, album,
                                  genre, year, duration, playable,
                                  errored, userData);
    // use the position in the list, not the track number
    insertRow(entry, row);
  }

  public void insertTrack(String title, int trackNum, String artist,
                        String album, String genre, String year,
                        Long duration, boolean playable,
                        boolean errored, VersionedItem userData,
                        int row)
    throws TableException {
    QueueEntry entry = createEntry(title, trackNum, artist, album,
                                  genre, year, duration, playable,
                                  errored, userData);
    // use the position in the list, not the track number
    replaceRow(entry, row);
  }

/**
 * Create a standard entry from this data.
 */
  private QueueEntry createEntry(String title, int trackNum, String artist,
                        String album, String genre, String year,
                        Long duration, boolean playable,
                        boolean errored, VersionedItem userData)
  {
    return QueueEntry.createEntry(title, trackNum, artist, album,
                                  genre, year, duration, playable,
                                  errored, userData,
                                  (Mode.PLAY_NOW == mode),
                                  skin);
  }

/**
 *
 * @param sorted - when TRUE search the sorted rows, otherwise
 *    search the unsorted.
 * @param key - identify the row to return
 *
 * @return - index of the matching row, -1 when none matches.
 */
  public int findRowIndex(boolean sorted, Duid key) {
    int i = 0;
    Iterator rows;
    // use indexes into the sorted or unsorted lists.
    if (true == sorted) {
      // Sorted and unsorted indexes differ for the same row; callers must pass the index back to
      // the accessor of the same kind.
      rows = this.rows.iterator();
    }
    else {
      rows = unsortedRows.iterator();
    }
    QueueEntry e;
    while (rows.hasNext()) {
      e = (QueueEntry)rows.next();
      VersionedItem vi = (VersionedItem)e.getUserData();
      // The first row with a matching Duid wins if several share it.
      if (true == vi.getDuid().equals(key)) {
        return (i);
      }
      else ++i;
    }
    return (-1);
  }

/**
 *
 * @param sorted - when TRUE search the sorted rows, otherwise
 *    search the unsorted.
 * @param row - index of row to return
 *
 * @return - entry at given row, NULL when an unsorted index is out of range.
 */
  public QueueEntry getEntry(boolean sorted, int row) {
    if (true == sorted) {
      // Range is not checked here for sorted rows; that is left to getRowAt.
      return ((QueueEntry)getRowAt(row));
    }
    if (0 <= row && row < unsortedRows.size()) {
      return ((QueueEntry)unsortedRows.get(row));
    }
    return (null);
  }

/**
 * Return the column whose values are used for sorting.
 */
  public int getSortColumn() {
    return (comparator.getColumn());
  }

/**
 * Return TRUE when the sort is in ascending order, false if descending.
 */
  public boolean isSortAscending() {
    return (comparator.isAscending());
  }


/**
 * Only the live status column is editable, and only in LIVE mode.
 *
 * @param row
 * @param col
 *
 * @return editable.
 */
  @Override
  public boolean isCellEditable(int row, int col) {
    // Column 6 exists only in LIVE mode, so no other mode allows editing.
    if ( Mode.LIVE == mode &&
         6 == col )
     {
      return (true);
    }
    return (false);
  }

/**
 * Save the new value to the table.
 *
 * @param value - value to which cell is set.
 * @param row - at this index.
 * @param col - at this column.
 */
  @Override
  public void setValueAt(Object value, int row, int col) {
    // The row is a sorted (view) index, and value must be a FlagCell or the cast fails.
    QueueEntry e = (QueueEntry) getRowAt(row);
    e.setLiveStatus((FlagCell) value);
  }

}
