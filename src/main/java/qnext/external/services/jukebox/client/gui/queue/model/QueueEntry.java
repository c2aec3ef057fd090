package qnext.external.services.jukebox.client.gui.queue.model;

import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.table.model.ColumnInfo;
import qnext.external.services.common.gui.table.model.Row;
import qnext.external.services.common.gui.table.model.cells.CellValue;
import qnext.external.services.jukebox.client.data.TrackInfo;
import qnext.external.services.jukebox.client.gui.table.cells.CodeCell;
import qnext.external.services.jukebox.client.gui.table.cells.DurationCell;
import qnext.external.services.jukebox.client.gui.table.cells.FlagCell;
import qnext.external.services.jukebox.client.gui.table.cells.LabelCell;
import qnext.external.services.jukebox.client.gui.table.cells.NameCell;
import qnext.external.services.jukebox.client.gui.table.cells.SongDataCell;
import qnext.external.services.jukebox.client.gui.table.cells.TitleCell;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.services.api.SkinAPI;

/**
 * Instances of this class supply the view for a specific track
 * in a queue.
 *
 */

public class QueueEntry
  extends Row
  implements TrackInfo
{

  /**
   * Cells are held by position: 0 title, 1 artist, 2 album, 3 genre, 4 year, 5 duration, 6 live
   * status. A Play Now entry holds only title and duration, at 0 and 1, so its other getters read
   * from original.
   */
  private boolean playable;
  private boolean errored;
  private boolean queued;
  private boolean included = true;

  /**
   * Non-null only on Play Now entries; it is the full entry whose cells keep the usual positions.
   */
  private QueueEntry original;

/**
 * Creates columns for jukebox client GUI
 *
 * @return created columns
 */
  public static ColumnInfo[] createColumns(SkinAPI skin, QueueTableModel.Mode mode) {
    // columns
    Class titleClass = (new SongDataCell()).getClass();
    // Each cell class is taken from a throwaway instance.
    Class artistClass = (new NameCell(null, false)).getClass();
    Class albumClass = (new CodeCell(null, false)).getClass();
    Class genreClass = (new LabelCell(null, false)).getClass();
    Class durationClass = (new DurationCell((Long) null)).getClass();
    Class yearClass = (new TitleCell(null, false)).getClass();

    // column header strings
    String sources[] = new String[6];
    sources[0] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_TITLE);
    sources[1] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_ARTIST);
    sources[2] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_ALBUM);
    sources[3] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_GENRE);
    sources[4] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_DURATION);
    sources[5] = LocaleStrings.getString(skin,LocaleStrings.COLUMN_YEAR);
    String liveStatus = LocaleStrings.getString(skin,LocaleStrings.COLUMN_LIVE_STATUS);

    // Column counts: NORMAL 6, PLAY_NOW 2 (title, duration), LIVE 7. Year comes before duration
    // even though its header is sources[5].
    LinkedList list = new LinkedList();

    // Column order; make sure these fit the order of the headers (above)
    list.add(new ColumnInfo(sources[0], titleClass));
    if (QueueTableModel.Mode.PLAY_NOW != mode) {
      list.add(new ColumnInfo(sources[1], artistClass));
      list.add(new ColumnInfo(sources[2], albumClass));
      list.add(new ColumnInfo(sources[3], genreClass));
      list.add(new ColumnInfo(sources[5], yearClass));
    }
    list.add(new ColumnInfo(sources[4], durationClass));

    if (QueueTableModel.Mode.LIVE == mode) {
      // The skin is set before the FlagCell instance is built.
      FlagCell.setSkinApi(skin);
      Class statusClass = (new FlagCell(false)).getClass();
      // In LIVE mode the status column is index 6, which is the index isCellEditable and
      // setLiveStatus use.
      list.add(new ColumnInfo(liveStatus, statusClass));
    }

    ColumnInfo[] columns = new ColumnInfo[list.size()];
    for (int j = 0; j < list.size(); ++j) {
      columns[j] = (ColumnInfo) list.get(j);
    }

    return columns;
  }

/**
 * Add standard track components
 *
 * @param title - track-title
 * @param artist - track-artist
 * @param album - track-album
 * @param genre - track-genre
 * @param year - track-year
 * @param duration - track-duration
 * @param playable - playable flag.
 * @param errored - error flag.
 * @param userData - identifying payload
 */
  public QueueEntry(CellValue title, NameCell artist, CodeCell album,
               LabelCell genre, TitleCell year, DurationCell duration,
               boolean playable, boolean errored, VersionedItem userData)
  {
    super(userData);
    // Null cells are skipped, so later cells move down; title and duration are always added.
    addValue(title);
    if (null != artist) {
      addValue(artist);
    }
    if (null != album) {
      addValue(album);
    }
    if (null != genre) {
      addValue(genre);
    }
    if (null != year) {
      addValue(year);
    }
    addValue(duration);
    this.playable = playable;
    this.errored = errored;
  }

  public static QueueEntry createEntry(String title, int trackNum, String artist,
                        String album, String genre, String year,
                        Long duration, boolean playable,
                        boolean errored, VersionedItem userData,
                        boolean isPlayNow, SkinAPI skin)
  {
    // Create the full entry first; in Play Now mode it becomes the
    // original of an entry with a combined title.
    QueueEntry prop;
    // Each entry wraps userData in its own VersionedItem.
    prop = new QueueEntry(new SongDataCell(trackNum, title),
                            NameCell.create(artist, skin),
                            CodeCell.create(album, skin),
                            LabelCell.create(genre, skin),
                            TitleCell.create(year, skin),
                            new DurationCell(duration),
                            playable, errored,
                            new VersionedItem(userData));
    // the "artist" may be NULL if the service did not supply one,
    // if it is null use the name by itself, not as "xx - song"
    if (true == isPlayNow) {
      String label;
      // Example: artist "A", title "T" gives "A - T"; a null or empty artist gives just "T".
      if (null == artist || 0 == artist.length()) {
        label = title;
      }
      else {
        label = artist + " - " + title;
      }
      QueueEntry tmp =
        new QueueEntry(new SongDataCell(trackNum, label),
                null, null, null,
                null,
                new DurationCell(duration),
                playable, errored,
                new VersionedItem(userData));
      tmp.original = prop;
      prop = tmp;
    }
    return (prop);
  }

  public QueueEntry getOriginal() {
    return original;
  }

  public void setLiveStatus(FlagCell cell) {
    // This replaces index 6, so it requires the six standard cells plus a status cell already
    // added through setValue(FlagCell).
    setValue(6, cell);
  }


/**
 * Add this value to the info
 * @param cell - value's container
 */
  public void setValue(FlagCell cell) {
    // The cell is appended; it lands at index 6 only when the six standard cells are present.
    addValue(cell);
  }

/**
 * Return PLAYABLE.
 *
 * @return PLAYABLE.
 */
  public boolean
  isPlayable() {
    return (playable);
  }

/**
 * Return TRUE when the entry carries an error flag.
 *
 * @return ERRORED.
 */
  public boolean
  isErrored() {
    return (errored);
  }

/**
 * Return TRUE when the entry is marked as queued (a checked row).
 */
  public boolean isQueued() {
    return (queued);
  }

  public void setQueued(boolean queued) {
    this.queued = queued;
  }

/**
 * Return FALSE when the entry is marked as left out (an unchecked row).
 */
  public boolean isIncluded() {
    return (included);
  }

  public void setIncluded(boolean included) {
    this.included = included;
  }

/**
 * Return the original text of the cell.
 *
 * @return TEXT.
 */
  public String getArtistText() {
    // Returns the cell text even when it came from the skin; getArtist returns "" in that case.
    NameCell cell = (NameCell)getValue(1);
    if (null == cell) {
      return (null);
    }
    return (cell.getName());
  }

/**
 * Support TrackInfo interface
 *
 * @return ARTIST
 */
  public String getArtist() {
    if (null != original) {
      return (original.getArtist());
    }
    NameCell cell = (NameCell)getValue(1);
    if (null == cell) {
      return (null);
    }
    // Cells reporting isFromSkin do not count as real data, so they give "" to TrackInfo callers
    // and to sorting.
    if (cell.isFromSkin()) {
      return ("");
    }
    return (cell.getName());
  }

/**
 * Return the original text of the cell.
 *
 * @return TEXT.
 */
  public String getAlbumText() {
    CodeCell cell = (CodeCell)getValue(2);
    if (null == cell) {
      return (null);
    }
    return (cell.getCode());
  }

/**
 * Support TrackInfo interface
 *
 * @return ALBUM
 */
  public String getAlbum() {
    if (null != original) {
      return (original.getAlbum());
    }
    CodeCell cell = (CodeCell)getValue(2);
    if (null == cell) {
      return (null);
    }
    // Defaulted cells give "", the same as a missing value for sorting.
    if (cell.isDefaulted()) {
      return ("");
    }
    return (cell.getCode());
  }

/**
 * Return the original text of the cell.
 *
 * @return TEXT.
 */
  public String getGenreText() {
    LabelCell cell = (LabelCell)getValue(3);
    if (null == cell) {
      return (null);
    }
    return (cell.getLabel());
  }

/**
 * Support TrackInfo interface
 *
 * @return GENRE
 */
  public String getGenre() {
    if (null != original) {
      return (original.getGenre());
    }
    LabelCell cell = (LabelCell)getValue(3);
    if (null == cell) {
      return (null);
    }
    if (cell.isDefaulted()) {
      return ("");
    }
    return (cell.getLabel());
  }

/**
 * Return the original text of the cell.
 *
 * @return TEXT.
 */
  public String getYearText() {
    TitleCell cell = (TitleCell)getValue(4);
    if (null == cell) {
      return (null);
    }
    return (cell.getTitle());
  }

/**
 * Support TrackInfo interface
 *
 * @return YEAR
 */
  public String getYear() {
    if (null != original) {
      return (original.getYear());
    }
    TitleCell cell = (TitleCell)getValue(4);
    if (null == cell) {
      return (null);
    }
    if (cell.isDefaulted()) {
      return ("");
    }
    return (cell.getTitle());
  }

/**
 * Support TrackInfo interface
 *
 * @return TITLE
 */
  public String getTitle() {
    // Not delegated, so a Play Now entry gives its combined "artist - title" label.
    SongDataCell cell = (SongDataCell)getValue(0);
    if (null == cell) {
      return (null);
    }
    return (cell.getText());
  }

/**
 * Support TrackInfo interface
 *
 * @return TRACK_NUM
 */
  public int getTrackNumber() {
    SongDataCell cell = (SongDataCell)getValue(0);
    if (null == cell) {
      return (-1);
    }
    return (cell.getTrackNumber());
  }

/**
 * Return the duration associated with this track.
 *
 * @return DURATION
 */
  public Long getDuration() {
    if (null != original) {
      return (original.getDuration());
    }
    DurationCell cell = (DurationCell)getValue(5);
    if (null == cell) {
      return (null);
    }
    return (cell.getMillis());
  }

/**
 * Return the identifier of this entry's payload.
 *
 * @return identifier
 */
  public Duid getDuid2() {
    VersionedItem vi = (VersionedItem)getUserData();
    return (vi.getDuid());
  }

/**
 * Return this entry's payload.
 *
 * @return payload
 */
  public VersionedItem getTrackData() {
    return ((VersionedItem)getUserData());
  }

  @Override
  public int hashCode() {
    // Only the payload's hash code is used, matching equals.
    return (getTrackData().hashCode());
  }

/**
 * Support sorting and editing individual tracks within a list
 *
 * @param item - subject
 *
 * @return TRUE when both entries have the same hash code, otherwise FALSE
 */
  @Override
  public boolean
  equals(Object item) {
    if (this == item) {
      return (true);
    }
    if (false == item instanceof QueueEntry) {
      return (false);
    }
    // Any two entries whose payload hash codes match are equal; no other field is compared.
    if ((hashCode()) != (item.hashCode())) {
      return (false);
    }
    return (true);
  }

/**
 * Create a human-readable representation of this entry.
 *
 * @return TEXT
 */
  @Override
  public String toString() {
    return ("'" + getTitle() + "' - " + getAlbumText());
  }

}
