package qnext.external.services.jukebox.client.gui.queue;

import com.qnext.skin.InstanceTable;

import javax.swing.SwingUtilities;

import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.gui.ListPanel;
import qnext.external.services.common.gui.table.model.support.TableHelper;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.data.ItemFilter;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.queue.model.QueueTableModel;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.core.types.ids.ItemTypeIds;

/*

 Manage view of a jukebox queue.

*/
public class QueuePanel extends ListPanel {
  /**
   * Set only by the TrackListPanel constructor; stays null for the protected constructor, so
   * refreshView then scrolls the default content view instead.
   */
  private QueueTableModel tableModel;
  private TableHelper tableHelper;
  protected TrackListPanel owner;
  protected KJBClientGui clientGui;

/**
 * Constructs a queue panel.
 *
 * @param clientGui - context.
 */
  protected QueuePanel(KJBClientGui clientGui) {
    // This constructor leaves owner, tableModel and tableHelper null; the null checks on
    // tableHelper below exist for this case.
    this.clientGui = clientGui;
  }


/**
 * Constructs a queue panel.
 *
 * @param owner - owning view
 */
  public QueuePanel(TrackListPanel owner) {
    this(owner.getGui());
    this.owner = owner;
    InstanceTable table = owner.getTable();
    // The owner's table must carry a QueueTableModel, or this cast fails.
    this.tableModel = (QueueTableModel)table.getModel();
    tableHelper = new TableHelper(table);
    if (owner.isPlayNowMode()) {
      tableHelper.setColumnWidth(50);
    }
  }

  public TableHelper
  getTableHelper() {
    return (tableHelper);
  }

/**
 * Add filtered payload to this list
 *
 * @param item - added item.
 * @param index - at which to add it.
 */
  @Override
  public void addFiltered(Object item, int index) {
    DataRequest2 ed = (DataRequest2)item;
    // accept only items of the two track types
    Tuid type = ed.getItem().getTuid();
    // Tuids are compared by identity, so only these two exact instances pass; an equal but
    // distinct Tuid is dropped.
    if (TrackNode.TUID != type &&
        ItemTypeIds.TRACK_TUID  != type)
     {
      return;
    }
    if (true == ItemFilter.isFiltered(ed)) {
      return;
    }

    // if it passed the filter, it can be added
    super.addFiltered(item, index);
  }


  /*
   * Empty out the table
   */
  @Override
  protected void clearQueue() {
    tableModel.clearRows();
    if (null != tableHelper) {
      tableHelper.reset();
    }
  }

/**
 * Act on the specified row when it lies within the table.
 *
 * @param row - row index.
 */
  @Override
  protected void removeItem(int row) {
    if ( 0 <= row
         &&
         tableModel.getRowCount() >= row+1
       )
     {
      tableModel.removeRowFromSource(row);
    }
  }

  @Override
  protected void appendItem(Object item, int index) {
    // Appending goes through addTrack, which inserts a new row at index.
    addItem(item, index, true);
  }

  @Override
  protected void insertItem(Object item, int index) {
    // Inserting goes through insertTrack, which replaces the row at index rather than shifting
    // rows down.
    addItem(item, index, false);
  }

/**
 * Put this track info into the queue
 *
 * @param item - add/insert this item.
 * @param index - at which row to add it.
 * @param isAppending - when TRUE add the item, otherwise insert it.
 */
  private void addItem(Object item, int index, boolean isAppending) {
    DataRequest2 psd = (DataRequest2)item;
    MediaProperties props = psd.getProperties();
    String title = props.getString("Title");
    String artist = props.getString("Artist");
    String album = props.getString("Album");
    String genre = props.getString("Genre");
    String year = props.getString("Year");
    Long duration = props.getLong("Duration");
    String flagStr = props.getString("Error");
    boolean isPlayable = true;
    boolean isErrored = false;
    // A null Error property means playable and not errored; "256" means not playable but not
    // errored; any other value means errored but still playable.
    if (null != flagStr) {
      if (true == flagStr.equals("256")) {
        isPlayable = false;
      }
      else {
        isErrored = true;
      }
    }

    try {
      if (isAppending) {
        // Track number is always 0 here; the row's place comes from index.
        tableModel.addTrack(title, 0, artist, album,
          genre, year, duration, isPlayable,
          isErrored, psd.getItem(), index);
      }
      else {
        tableModel.insertTrack(title, 0, artist, album,
          genre, year, duration, isPlayable,
          isErrored, psd.getItem(), index);
      }
    }
    catch (TableException e1) {
      // On failure the row is simply not added and the caller is not told.
      e1.printStackTrace();
    }
  }

  @Override
  protected void refreshView() {
    // repaint the view's info label in the Play Now category
    CategoryType type =  clientGui.getTreeController().getSelectedType();
    // The info label is repainted even while suspended; only the deferred work below is skipped.
    if (CategoryType.PLAY_NOW.equals(type)) {
      clientGui.getView().getInfoLabel().repaint();
    }

    if (true == suspended) {
      return;
    }
    try {
      // Deferred to the event thread, so it runs after the current model change is done. The catch
      // only covers scheduling, not failures inside run().
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (null != owner) {
            owner.scrollToSelection();
          }
          else {
            clientGui.getDefaultContentView().scrollToSelection();
          }
          clientGui.restoreSelection();
          clientGui.refreshNavigation();
          clientGui.getQueueController().update();

          if (null != tableHelper) {
            tableHelper.fitColumns();
          }
        }
      });
    }
    catch (Exception e1) {
      DebugLog.logException(e1);
    }
  }

}
