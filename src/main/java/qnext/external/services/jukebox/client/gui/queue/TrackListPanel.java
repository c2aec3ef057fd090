/*
 * Turns a skinned table into a sortable track list for the jukebox client, backed by a
 * QueueTableModel that runs in play-now or normal mode. initTable wires listeners onto the table,
 * its header, its viewport and its scroll pane, and dispose later detaches them. Double-clicks
 * toggle playback, and Enter and Delete go to the navigator. Selection and model changes update
 * flags on the JukeboxView, drags are screened by TrackDropTarget, and resizes refit columns
 * through the session's QueuePanel. A CategoryView session is opened per playlist key by
 * startSession and closed by clearSession, which does nothing once the panel is disposed. Visible
 * columns are a bit mask over six column flags.
 */
package qnext.external.services.jukebox.client.gui.queue;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinTableCellRenderer;
import com.qnext.skin.SkinTableColumnDescription;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.table.HeaderRenderers;
import qnext.external.services.common.gui.table.sortable.SortableTable;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.gui.ContentView;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.dnd.DuidTransferable;
import qnext.external.services.jukebox.client.gui.dnd.PanelTransferHandler;
import qnext.external.services.jukebox.client.gui.menu.ColumnsMenu;
import qnext.external.services.jukebox.client.gui.menu.TrackContextMenu;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.queue.model.QueueTableModel;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

public class TrackListPanel implements ContentView,Disposable {

    private KJBClientGui gui;
    private SortableTable table;
    private QueueTableModel model;
    private ComponentListener componentListener;
    private CategoryView session;
    private ItemFilter listener;
    private JukeboxView guiState;
    private MouseListener clickListener;
    private ModelChangeListener modelListener;
    private KeyHandler listener2;
    private SelectionListener selectionListener;
    /**
     * Fixed at construction. In play-now mode the model runs in PLAY_NOW mode, column 1 is pinned
     * to 50 px, the header shrinks to zero size, and there is no column map and no header popup.
     */
    private boolean playNowMode;
    private PopupMouseListener mousePopupListener;

    /**
     * Each flag is a distinct power of two, so flags OR together into a mask; for example
     * COL_TITLE|COL_DURATION is 17.
     */
    public static final int COL_TITLE=1;
    public static final int COL_ARTIST=2;
    public static final int COL_ALBUM=4;
    public static final int COL_GENRE=8;
    public static final int COL_DURATION=16;
    public static final int COL_YEAR=32;
    /**
     * Maps a column flag, autoboxed to Integer, to the TableColumn object captured in initTable;
     * it is only built in normal mode and stays null in play-now mode.
     */
    private Map columnMap;
    /**
     * 63 sets all six flag bits, so every column starts visible.
     */
    private int columnFlags=63;

    /**
     * 0 while the panel is live and 1 after dispose; clearSession and dispose both check it.
     */
    private int disposeState=0;

    public TrackListPanel(KJBClientGui gui,InstanceTable table,boolean playNowMode)
    {
        this.gui=gui;
        this.guiState=gui.getView();
        // The view must be stored before initTable runs, because initTable takes the skin API and
        // icons from it.
        this.playNowMode=playNowMode;
        initTable(table);        
    }

    /**
     * The model is set before the column model is read, because the columns come from the model.
     * The double getParent cast expects the table to already sit in a viewport inside an
     * InstanceScrollPane.
     */
    private void initTable(InstanceTable table){
        SkinAPI api=guiState.getSkinApi();
        this.table=new SortableTable(api,table,guiState);
        SortableTable sortTable= (SortableTable)this.table;
        sortTable.installSkin();
        sortTable.installHeader();
        sortTable.setColumnSelectionAllowed(false);
        sortTable.setRowSelectionAllowed(true);
        sortTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        sortTable.setDragEnabled(true);
        sortTable.setContextMenu(new TrackContextMenu(gui));
        model=new QueueTableModel(api
                ,playNowMode?QueueTableModel.Mode.PLAY_NOW:QueueTableModel.Mode.NORMAL
        );
        sortTable.setModel(model);
        sortTable.getTableHeader().setReorderingAllowed(false);
        sortTable.setOwner(this);
        if(playNowMode){
            // Equal minimum and maximum widths lock this column at 50 px.
            TableColumn col=sortTable.getColumnModel().getColumn(1);
            col.setMinWidth(50);
            col.setMaxWidth(50);
        }
        if(false==playNowMode){
            // Captures the TableColumn objects at model positions 0 to 5 before any column is
            // removed, so that setVisibleColumns can add them back later. Year sits at position 4
            // and duration at 5, while their flag values are 32 and 16.
            columnMap=new HashMap();
            TableColumnModel model=sortTable.getColumnModel();
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_TITLE,model.getColumn(0));
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_ARTIST,model.getColumn(1));
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_ALBUM,model.getColumn(2));
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_GENRE,model.getColumn(3));
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_YEAR,model.getColumn(4));
            columnMap.put(qnext.external.services.jukebox.client.gui.queue.TrackListPanel.COL_DURATION,model.getColumn(5));
        }
        modelListener=new ModelChangeListener();
        this.model.addTableModelListener(modelListener);

        // Only columns 1 to 4 react to sorting; the table starts sorted on column 0.
        int[] columns=new int[]{1,2,3,4};
        sortTable.setSortableColumns(columns);
        sortTable.setSortColumn(0);
        clickListener=new DoubleClickListener();
        sortTable.addMouseListener(clickListener);
        listener2=new KeyHandler();
        sortTable.addKeyListener(listener2);
        InstanceScrollPane scroll=(InstanceScrollPane)sortTable.getParent().getParent();
        PanelTransferHandler handler=new PanelTransferHandler(gui);
        // The table and the scroll pane share one transfer handler and one drop target, so a drop
        // on the empty viewport area below the last row is handled the same way as a drop on a
        // row.
        sortTable.setTransferHandler(handler);
        scroll.setTransferHandler(handler);
        TrackDropTarget dropTarget=new TrackDropTarget();
        sortTable.setDropTarget(dropTarget);
        scroll.setDropTarget(dropTarget);
        sortTable.setListController(gui.getTreeController().getDropHandler());
        if(false==playNowMode){
            mousePopupListener=new PopupMouseListener();
            sortTable.getTableHeader().addMouseListener(mousePopupListener);
        }
        // The cast relies on the table keeping Swing's default selection model.
        DefaultListSelectionModel mod=(DefaultListSelectionModel)sortTable.getSelectionModel();
        selectionListener=new SelectionListener();
        mod.addListSelectionListener(selectionListener);
        if(playNowMode){
        	// A zero preferred size hides the header in play-now mode.
        	sortTable.getTableHeader().setPreferredSize(new Dimension(0,0));
        }else {
            // A failure while sizing is printed and then ignored, so configureHeader still runs.
            try {
                sizeColumns();
            } catch (Exception e) {
                e.printStackTrace();
            }
            configureHeader();
        }
        model.installRenderers(sortTable);
        // The model gets a one-element icon vector that holds the song icon.
        Vector v=new Vector();
        v.add(guiState.getSongIcon());
        model.setIcons(v);
        sortTable.addFocusListener(gui.getFocusListener());
        // scrollToSelection relies on this fixed row height to turn a row number into a pixel
        // offset.
        sortTable.setRowHeight(20);
        componentListener=new ResizeListener();
        // The listener goes on the viewport, not on the table, so it fires when the visible area
        // changes size.
        sortTable.getParent().addComponentListener(componentListener);
    }

    /**
     * Builds new header renderers for the columns currently in the column model; it is called at
     * init and again after each setVisibleColumns. Skin constants fall back to 0 for the left
     * inset and 16 for the right. Rollover underline is on only when the constant is exactly
     * "true". Sort icons are passed in up, down order.
     */
    private void configureHeader(){
        SortableTable sortTable=(SortableTable)table;
        SkinTableCellRenderer rend=(SkinTableCellRenderer)sortTable.getTableHeader().getDefaultRenderer();
        SkinAPI api=guiState.getSkinApi();
        Skin skin=api.getSkin();
        int insetLeft=skin.findConstantInteger("SERVICE.JUKEBOX.TABLE.HEADER.INSET.LEFT",0);
        int insetRight=skin.findConstantInteger("SERVICE.JUKEBOX.TABLE.HEADER.INSET.RIGHT",16);
        boolean underline="true".equals(skin.findConstant("SERVICE.JUKEBOX.TABLE.HEADER.ROLLOVER.UNDERLINE"));
        ImageIcon up=Skin.findImage("Image.Jukebox.Sort.Up");
        ImageIcon dn=Skin.findImage("Image.Jukebox.Sort.Down");
        sortTable.createHeaderRenderers();
        HeaderRenderers hr=sortTable.getHeaderRenderers();
        hr.setSortIcons(new ImageIcon[]{up,dn});
        hr.setInsets(new int[]{insetLeft,insetRight});

        TableColumnModel model=sortTable.getColumnModel();
        for(int i=0;i<model.getColumnCount();i++){
            TableColumn col=model.getColumn(i);
            String name=(String)col.getHeaderValue();
            // Descriptions are keyed by view position i, so they follow whatever columns are
            // visible right now.
            rend.putDescription(i,new SkinTableColumnDescription(name,true,underline,null,null,insetLeft,insetLeft));
        }
        hr.install(sortTable);
    }

    public void setListener(ItemFilter listener)
    {
        this.listener=listener;
    }

    /**
     * Does nothing after dispose. Otherwise it closes the session and clears the field, so
     * acceptsDuids and canAcceptDrop report false until a new session starts.
     */
    public void clearSession() {
        if(0!=disposeState)
            return;
        if(null!=session) {
            session.close();
            session=null;
        }
    }

    /**
     * Replaces any open session with a new CategoryView whose panel is a fresh QueuePanel wrapping
     * this panel. The GUI's playlist is attached only when the key is not the root DUID, and the
     * session is then shown in the main view.
     */
    public void startSession(Duid playlistKey) {
        if(null!=session)
            clearSession();
        QueuePanel queue=new QueuePanel(this);
        session=new CategoryView(playlistKey,queue);
        if(!NodeSettings.ROOT_DUID.equals(playlistKey))
            session.setPlaylist(gui.getPlaylist());
        gui.getMainView().showSession(session);
    }

    /**
     * Whether categories (ids dragged from the tree) can be dropped on the list shown; the
     * drop target has already limited the details table to playlists, the queue and the library.
     */
    public boolean acceptsDuids(){
        return null!=session;
    }

    public boolean hasFocus(){
        return table.isFocusOwner();
    }

    /**
     * Removes every column, then adds columns back from columnMap in a fixed order, keeping only
     * those whose flag is set. In albums mode only album and title are considered. Example in
     * normal mode: flags 17 gives title, then duration. Afterwards the header is rebuilt, and
     * either the category table is repainted or the session's columns are refreshed and refit.
     */
    public void setVisibleColumns(int flags)
    {
        columnFlags=flags;
        TableColumnModel model=table.getColumnModel();
        while(0<model.getColumnCount())
            model.removeColumn(model.getColumn(0));
        int columnIndex=0;
        boolean vis=false;
        if(null!=gui.getCategoryView())
            vis=gui.getCategoryView().isAlbumsMode();
        boolean catMode=vis;
        int[] columnMap;
        if(vis)
            columnMap=new int[]{COL_ALBUM,COL_TITLE};
        else
            columnMap=new int[]{COL_TITLE,COL_ARTIST,COL_ALBUM,COL_GENRE,COL_YEAR,COL_DURATION};
        for(int i:columnMap)
        {
            // A non-zero AND means this column's bit is set in the mask.
            if( 0 < (flags&i) )
                model.addColumn((TableColumn)this.columnMap.get(i));
            columnIndex++;
        }
        configureHeader();
        if(catMode){
            Component guts=gui.getCategoryView().getTable();
            guts.repaint();
        }else{
            if(null!=session){
                QueuePanel qp=(QueuePanel)session.getPanel();
                qp.getTableHelper().refreshColumns();
                qp.getTableHelper().fitColumns();
            }
        }
    }

    public int getColumnFlags(){
    	return columnFlags;
    }

    /**
     * Widths are read from ratios by view position, so position 0 is never read from it. Positions
     * 1 to 4 get 75 px and position 5 gets 54 px. With six columns the others total 354 px, so in
     * an 800 px viewport the first column's preferred width is 446.
     */
    public void sizeColumns(){
        int[]ratios;
            ratios=new int[]{
                  0 ,75,75,75,75, 54
            };
        guiState.getDetailsTable().getFrameComponent();
        TableColumnModel model=table.getColumnModel();
        int stuff=0;
        for(int i=1;i<model.getColumnCount();i++){
            int sz=ratios[i];
            model.getColumn(i).setPreferredWidth(sz);
            stuff+=sz;
        }
        // the first column takes whatever width the others leave
        model.getColumn(0).setPreferredWidth(table.getParent().getWidth()-stuff);
    }

    public Duid getItemKeyAt(int row)
    {
        return getItemAt(row).getDuid();
    }

    /**
     * The row index goes straight to the model; the entry's user data is expected to be a
     * VersionedItem.
     */
    public VersionedItem getItemAt(int row)
    {
        QueueEntry entry=(QueueEntry)model.getRowAt(row);
        return (VersionedItem)entry.getUserData();
    }

    /**
     * The loop is bounded by the table's row count but reads entries through the model.
     */
    public List getAllRows() {
        List ret=new LinkedList();
        for(int i=0;i<table.getRowCount();i++)
            ret.add( (QueueEntry)model.getRowAt(i) );
        return ret;
    }

    /**
     * Items come back in the order of JTable's selected-row array.
     */
    public List getSelectedItems()
    {
        List list=new LinkedList();
        int[] rows=table.getSelectedRows();
        for(int i=0;i<rows.length;i++)
        {
            list.add(getItemAt( rows[i] ));
        }
        return list;
    }

    public List getSelectedRows() {
        List ret=new LinkedList();
        int[]indices=table.getSelectedRows();
        for(int i:indices)
            ret.add( (QueueEntry)model.getRowAt(i) );
        return ret;
    }

    /**
     * Adds to the current selection without clearing it first; matching uses List.contains, so
     * entries are compared with equals.
     */
    public void selectRows(List rows) {
        for(int i=0;i<model.getRowCount();i++)
            if(rows.contains((QueueEntry)model.getRowAt(i)))
                table.addRowSelectionInterval(i,i);
    }

    /**
     * With no selection the lead index can be -1, and that value is passed to the model unchanged.
     */
    public QueueEntry getLeadRow(){
        int i=table.getSelectionModel().getLeadSelectionIndex();
        return (QueueEntry)model.getRowAt(i);
    }

    /**
     * Looks up the current track's row in view order, with true as the first argument. It scrolls
     * only when that row is not fully inside the visible rectangle, and then centres it. Example:
     * row 30 at 20 px gives offset 600. With the view at y 0 and height 200, the target rectangle
     * starts at y 500, so the row lands mid-view.
     */
    public void scrollToSelection(){
        int row=model.findRowIndex(true,gui.getCurrentDuid());
        if(-1==row)
            return;
        int rHeight=table.getRowHeight();
        int offset=row*rHeight;
        Rectangle r=table.getVisibleRect();
        if(offset < r.getY() || (r.getY() + r.getHeight()) < offset +rHeight){
            Rectangle r2=new Rectangle((int)r.getX(),offset-r.height/2,(int)r.getWidth(),r.height);
            table.scrollRectToVisible(r2);
        }
    }
    public void setInteractive(boolean b)
    {
        // Disabling the table also stops header column resizing.
        table.setEnabled(b);
        JTableHeader header=table.getTableHeader();
        header.setResizingAllowed(b);
    }

    public CategoryView getSession(){
        return this.session;
    }

    public SortableTable getTable(){
        return table;
    }

    public QueueTableModel getModel(){
        return model;
    }

    public KJBClientGui getGui(){
        return this.gui;
    }

    public boolean isPlayNowMode(){
        return playNowMode;
    }

    public int getSelectedCount() {
        return table.getSelectedRowCount();
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public int getTrackCount() {
        return getRowCount();
    }

    public int getSelectionCount() {
        return getSelectedCount();
    }

    /**
     * Closes the session first, then empties the model's rows.
     */
    public void clear() {
        clearSession();
        model.clearRows();
    }

    /**
     * Collects entries whose queued flag is set, in model order.
     */
    public List getCheckedRows() {
        List ret=new LinkedList();
        for(int i=0;i<model.getRowCount();i++){
            QueueEntry entry=(QueueEntry)model.getRowAt(i);
            if(entry.isQueued())
                ret.add(entry);
        }
        return ret;
    }

    /**
     * The DUID is looked up in model order, with false as the first argument; a DUID not found in
     * the model is ignored.
     */
    public void addItemToQueue(Duid duid) {
        int idx=model.findRowIndex(false,duid);
        if(-1!=idx){
            QueueEntry entry=model.getEntry(false,idx);
            queueRow(entry,idx);
        }
    }

    /**
     * Acts only when the entry is not yet queued. It finds the entry's view row by getDuid2 and
     * fires a row update so that row is repainted.
     */
    private void queueRow(QueueEntry entry, int row) {
        if(null!=entry && false==entry.isQueued()){
            entry.setQueued(true);
            int view=model.findRowIndex(true,entry.getDuid2());
            model.fireTableRowsUpdated(view,view);
        }
    }

    public void queueRows(List rows) {
        for(int i=0;i<model.getRowCount();i++) {
            QueueEntry entry=(QueueEntry)model.getRowAt(i);
            if(rows.contains(entry))
                queueRow(entry,i);
        }
    }

    /**
     * Collects entries whose included flag is false, in model order.
     */
    public List getUncheckedRows() {
        List ret=new LinkedList();
        for(int i=0;i<model.getRowCount();i++){
            QueueEntry entry=(QueueEntry)model.getRowAt(i);
            if(!entry.isIncluded())
                ret.add(entry);
        }
        return ret;
    }

    public void removeItemFromQueue(Duid duid) {
        int idx=model.findRowIndex(false,duid);
        if(-1!=idx){
            QueueEntry entry=model.getEntry(false,idx);
            dequeueRow(entry,idx);
        }
    }

    /**
     * Acts only when the entry is currently included; it clears the flag and fires an update for
     * the entry's view row.
     */
    private void dequeueRow(QueueEntry entry, int row) {
        if(null!=entry && entry.isIncluded()){
            entry.setIncluded(false);
            int view=model.findRowIndex(true,entry.getDuid2());
            model.fireTableRowsUpdated(view,view);
        }
    }

    public void dequeueRows(List rows) {
        // Walks every model row and matches with List.contains, so each entry in the list is
        // matched by equals.
        for(int i=0;i<model.getRowCount();i++) {
            QueueEntry entry=(QueueEntry)model.getRowAt(i);
            if(rows.contains(entry))
                dequeueRow(entry,i);
        }
    }

    public void dispose()
    {
        // mark as disposed; a second call returns early
        if(0==disposeState)
            synchronized(this){
                if(0==disposeState)
                    disposeState=1;
            }
        else if(1==disposeState)
            return;
        (table).removeMouseListener(clickListener);
        // Removal works because the same listener object from gui.getFocusListener() was added in
        // initTable.
        table.removeFocusListener(gui.getFocusListener());
        table.getSelectionModel().removeListSelectionListener(selectionListener);
        model.removeTableModelListener(modelListener);
        // The listener is removed from the parent, the same component it was added to.
        if(null!=componentListener)
            table.getParent().removeComponentListener(componentListener);
        if(false==playNowMode)
            table.getTableHeader().removeMouseListener(mousePopupListener);
        // The drop target and transfer handler were set on both the table and the scroll pane, so
        // both are cleared here.
        InstanceScrollPane scroll=(InstanceScrollPane)table.getParent().getParent();
        table.setDropTarget(null);
        scroll.setDropTarget(null);
        table.setTransferHandler(null);
        scroll.setTransferHandler(null);
        table.removeKeyListener(listener2);
        // The table's own dispose runs last, after every listener this panel added is gone.
        table.dispose();
    }

    /**
     * One instance serves both the table and its scroll pane, and each event is mapped back to its
     * panel through findTrackListPanel.
     */
    public class TrackDropTarget extends DropTarget{
        
        /**
         * For a scroll pane it looks at the viewport's view; a SortableTable yields the owner set
         * by setOwner in initTable, and any other component yields null.
         */
        private TrackListPanel findTrackListPanel(DropTarget dt){
            TrackListPanel ret=null;
            Component c=dt.getComponent();
            if(c instanceof InstanceScrollPane)
                c=((InstanceScrollPane)c).getViewport().getView();
            if(c instanceof SortableTable){
                ret=(TrackListPanel)((SortableTable)c).getOwner();
            }
            return ret;
        }

        public void dragEnter(DropTargetDragEvent event){
        }

        /**
         * Each drag motion is re-checked with canAcceptDrop, so acceptance can change as the
         * category or session changes.
         */
        public void dragOver(DropTargetDragEvent event){
            TrackListPanel panel=findTrackListPanel((DropTarget)event.getSource());
            if(canAcceptDrop(panel,event.getTransferable())){
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            }else {
                event.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent event){}

        /**
         * Returns false when there is no panel or no session, or when the first dragged DUID is
         * the session's own key. In normal mode it also requires a playlist, queue or library
         * category, or now playing while playback is enabled. Otherwise the table's transfer
         * handler decides from the data flavors.
         */
        public boolean canAcceptDrop(TrackListPanel panel,Transferable trans){
            if(null==panel || null==panel.getSession()) return false;
            List list=DuidTransferable.extractDuids(trans);
            if(null!=list && panel.getSession().getKey().equals(list.get(0))) return false;
            if(!panel.isPlayNowMode()){
                CategoryType type=gui.getTreeController().getCategoryType();
                boolean mainPane=gui.isPlaybackEnabled() && CategoryType.NOW_PLAYING==type;
                if(CategoryType.PLAYLIST!=type && CategoryType.QUEUE!=type
                        && CategoryType.LIBRARY!=type && !mainPane)
                    return false;
            }
            InstanceTable t=panel.getTable();
            DataFlavor[] trans2=trans.getTransferDataFlavors();
            return t.getTransferHandler().canImport(t,trans2);
        }

        /**
         * The drop is accepted before any checks, and dropComplete(done) then reports the real
         * outcome: false when the checks or the import fail.
         */
        public void drop(DropTargetDropEvent event){
            TrackListPanel panel=findTrackListPanel((DropTarget)event.getSource());
            InstanceTable table=panel.getTable();
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            boolean done=false;
            if(canAcceptDrop(panel,event.getTransferable())){
                TransferHandler handler=table.getTransferHandler();
                if(handler.canImport(table,event.getCurrentDataFlavors()))
                    done=handler.importData(table,event.getTransferable());
            }
            event.dropComplete(done);
        }

        public void dragExit(DropTargetEvent event){}
    }

    /**
     * Both press and release are checked because Swing's popup trigger fires on different events
     * depending on the platform.
     */
    private class PopupMouseListener implements MouseListener{
        public void mouseClicked(MouseEvent event){}
        public void mousePressed(MouseEvent event){
            if(event.isPopupTrigger())
                showPopup(event);
        }
        public void mouseReleased(MouseEvent event){
            if(event.isPopupTrigger())
                showPopup(event);
        }
        public void mouseEntered(MouseEvent event){}
        public void mouseExited(MouseEvent event){}

        /**
         * The columns menu is seeded from the current columnFlags mask and shown at the click
         * point on the header.
         */
        private void showPopup(MouseEvent evt){
            ColumnsMenu cols=new ColumnsMenu(gui);
            cols.setState(cols.computeState());
            cols.setSelectedFlags(cols.toFlagMask(columnFlags));
            cols.show((Component)evt.getSource(),evt.getX(),evt.getY());
        }
    }

    private class SelectionListener implements ListSelectionListener{
        /**
         * A selection counts as existing only when the event's first index is not -1 and the table
         * still has a selected row.
         */
        public void valueChanged(ListSelectionEvent event){
            boolean enabled=-1!=event.getFirstIndex()
                && -1!=table.getSelectedRow();
            guiState.setTableSelectionExists(enabled);
        }
    }

    private class ModelChangeListener implements TableModelListener{
        public void tableChanged(TableModelEvent event){
            // Changes are ignored unless this panel is the GUI's current view, so a hidden list
            // cannot overwrite the song-exists flag.
            if(gui.getCurrentView()!=TrackListPanel.this)
                return;
            boolean t=0 < table.getRowCount();
            guiState.setSongExists(t);
        }
    }

    private class ResizeListener implements ComponentListener {
        public void componentResized(ComponentEvent e) {
        	// Nothing is refit until a session exists, because the column helper comes from the
        	// session's QueuePanel.
        	if(null==session) return;
            QueuePanel panel=(QueuePanel)session.getPanel();
            panel.getTableHelper().fitColumns();
        }
        public void componentMoved(ComponentEvent e) {}
        public void componentShown(ComponentEvent e) {}
        public void componentHidden(ComponentEvent e) {}
    }

    private class DoubleClickListener implements MouseListener
    {
        public void mouseClicked(MouseEvent event){
            final int COUNT=event.getClickCount();
            // Any click count above one toggles playback, so a triple click delivers counts 2 and
            // 3 and toggles twice.
            if(1<COUNT) gui.togglePlayback();
        }
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}
        public void mousePressed(MouseEvent event) {}
        public void mouseReleased(MouseEvent event) {}
    }

    private class KeyHandler implements KeyListener{
        public void keyTyped(KeyEvent event){}
        public void keyPressed(KeyEvent event){
            CategoryNavigator nav=gui.getNavigator();
            // Alt+Enter enqueues the selection and plain Enter plays it.
            if(KeyEvent.VK_ENTER==event.getKeyCode()){
                if(event.isAltDown())
                    nav.enqueueSelection();
                else
                    nav.playSelection();
                // Consuming the event stops JTable's key bindings from also moving to the next
                // row; Delete is not consumed.
                event.consume();
            }else if(KeyEvent.VK_DELETE==event.getKeyCode()){
                nav.deleteSelection();
            }
        }
        public void keyReleased(KeyEvent event){}
    }
}
