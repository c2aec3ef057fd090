package qnext.external.services.jukebox.client.gui.queue.model;

import qnext.external.services.common.gui.table.sort.RowComparator;
import qnext.external.services.jukebox.client.data.TrackInfo;

/**
 * Instances of this class compare a pair of TrackInfo subclasses.
 *
 */
public class QueueRowComparator extends RowComparator {

  /**
   * Compare these two objects.
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  @Override
  public int
  compare(Object obj1, Object obj2) {
    TrackInfo ti1 = (TrackInfo)obj1;
    TrackInfo ti2 = (TrackInfo)obj2;
    // if sorting DESC, negate all the comparison results
    int sense;
    // Negating every result reverses the order for descending sorts.
    if (true == ascending) {
      sense = 1;
    }
    else {
      sense = -1;
    }
    int result = 0;
    // switch on the specified column ID
    switch (column) {
      case 0: //   SongDataCell
        result = compareTitles(ti1,ti2);
      break;
      case 1: //   NameCell
        result = compareArtists(ti1,ti2);
      break;
      case 2: //   CodeCell
        result = compareAlbums(ti1,ti2);
      break;
      case 3: //   LabelCell
        result = compareGenres(ti1,ti2);
      break;
      case 4: //   TitleCell
        result = compareYears(ti1,ti2);
      break;
      case 5: //   DurationCell
        result = compareDurations(ti1,ti2);
      break;

      // Any other column, including the live status column 6, compares all rows as equal, so
      // sorting on it leaves their order as it was.
      default:
      break;
    }
    return (result * sense);
  }

  /*
   * Compare two strings.
   *
   * @param s1 - compare this string to "s2"
   * @param s2 - compare this string to "s1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private static int compareStrings2(String s1, String s2) {
    // Case-sensitive compareTo may return any magnitude, for example "abc" against "a" gives 2.
    // Years are compared as text too, so "999" sorts after "1999".
    if (null != s1 && null != s2) {
      return (s1.compareTo(s2));
    }
    // Two nulls are equal, and a null sorts before any string. Empty strings from defaulted cells
    // sort before real text.
    if (s1 == s2) {
      return (0);
    }
    if (null == s1) {
      return (-1);
    }
    return (1);
  }

  /*
   * Compare the titles of each track.
   *
   * @param ti1 - compare this element's title to "ti2"
   * @param ti2 - compare this element's title to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareTitles(TrackInfo ti1, TrackInfo ti2) {
    return (compareStrings2(ti1.getTitle(), ti2.getTitle()));
  }

  /*
   * Compare the Artists of each track.
   *
   * @param ti1 - compare this element's Artist to "ti2"
   * @param ti2 - compare this element's Artist to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareArtists(TrackInfo ti1, TrackInfo ti2) {
    return (compareStrings2(ti1.getArtist(), ti2.getArtist()));
  }

  /*
   * Compare the Album titles of each track.
   *
   * @param ti1 - compare this element's AlbumTitle to "ti2"
   * @param ti2 - compare this element's AlbumTitle to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareAlbums(TrackInfo ti1, TrackInfo ti2) {
    return (compareStrings2(ti1.getAlbum(), ti2.getAlbum()));
  }

  /*
   * Compare the genre labels of each track.
   *
   * @param ti1 - compare this element's genre to "ti2"
   * @param ti2 - compare this element's genre to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareGenres(TrackInfo ti1, TrackInfo ti2) {
    return (compareStrings2(ti1.getGenre(), ti2.getGenre()));
  }

  /*
   * Compare the years of each track.
   *
   * @param ti1 - compare this element's year to "ti2"
   * @param ti2 - compare this element's year to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareYears(TrackInfo ti1, TrackInfo ti2) {
    return (compareStrings2(ti1.getYear(), ti2.getYear()));
  }

  /*
   * Compare the durations of each track.
   *
   * @param ti1 - compare this element's duration to "ti2"
   * @param ti2 - compare this element's duration to "ti1"
   *
   * @return -1 -0- +1 standard Comparator results.
   */
  private int compareDurations(TrackInfo ti1, TrackInfo ti2) {
    Long d1 = ti1.getDuration(), d2 = ti2.getDuration();
    // Same null rule as compareStrings2: null first, two nulls equal, otherwise numeric Long
    // order.
    return (null == d1 || null == d2 ? (d1 == d2 ? 0 : (null == d1 ? -1 : 1)) : d1.compareTo(d2));
  }

}
