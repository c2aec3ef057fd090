/*
 * Draws a vertically scrolling list of albums, each a block of track rows, by filling one shared
 * TrackDetailPanel with an album's tracks and stamping it through a CellRendererPane instead of
 * keeping a child component per album. Row positions come from summing per-album heights
 * (heightUpTo, rowAtY), and the same reused panel is laid out again for hit testing in itemAtRow,
 * which the mouse, wheel, popup and drop handlers use to find the track or cover under the
 * pointer. Hover, focus, hyperlink and playing-track state live in the model and a few fields and
 * are applied on every paint. initialize must run after the constructor and before any painting or
 * events, since it creates the row panel and attaches the listeners that removeListeners later
 * detaches.
 */
package qnext.external.services.jukebox.client.gui.albums;

import com.qnext.common.dialog.util.DnDTransferableListFile;
import com.qnext.common.dialog.util.FileTransferHandler;
import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.FramePanel;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.skin.SkinLabel;
import qnext.external.services.jukebox.client.session.StatusReporter;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.core.cover.CoverArt;
import qnext.external.services.jukebox.core.cover.MediaImportTask;
import qnext.external.services.jukebox.core.cover.MediaListener;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.player.ui.menu.AlbumMenu;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.SkinAPI;

/**
 * As a Scrollable it tracks the viewport width but not its height, so only vertical scrolling
 * happens, driven by the preferred height set in updatePreferredHeight.
 */
public class AlbumListPanel extends InstancePanel implements Scrollable
{
    /**
     * Source of albums, their tracks and the hover, focus, selection and playing-track state read
     * during painting and hit testing.
     */
    private AlbumDataModel    model;
    private Insets               coverInsets;
    private SkinAPI              skinApi;
    private SkinFrame            frame;
    private InstanceScrollPane      scrollPane;
    private InstanceTable           table;
    private int                  headerLeftInset;
    private Border               rolloverBorder;
    private Border               focusBorder;
    private ComponentAttributes  attributes;
    
    private MediaRepainter       repaintListener;
    
    /**
     * One panel reused for every album row; each paint or hit test overwrites its tracks, visible
     * range and bounds, so its state only holds for the row last handled.
     */
    private TrackDetailPanel   rowPanel;
    private ClickHandler         clickHandler;
    private HoverTracker         hoverTracker;
    private WheelScroller        wheelHandler;
    private CellRendererPane     rendererPane;
    private ResizeRepainter      resizeHandler;
    private DropHandler          dropHandler;
    /**
     * Rebuilt on every computeColumnWidths call; holds two slots, track-side width first and
     * album-side width second.
     */
    private int[]                columnWidths;
    
    /**
     * One-slot out array that itemAt and itemAtRow fill with the component under the pointer;
     * shared by the hover and wheel handlers.
     */
    private JComponent[] hitComponents  = new JComponent[1];
    /**
     * Pending delayed tooltip; any new showTooltip call stops and drops it before scheduling
     * another.
     */
    private Timer        tooltipTimer;
    /**
     * Last mouse-move event, replayed into ToolTipManager when the tooltip timer fires.
     */
    private MouseEvent   lastMouseEvent;

    /**
     * Hyperlink under the pointer, its album row and its category; paint passes the category to
     * the row panel only for the album whose index equals hyperlinkRow.
     */
    private JComponent         hyperlinkComponent;
    private Integer            hyperlinkRow;
    private CategoryType       hyperlinkCategory;
    /**
     * 0 while listeners are attached, 1 once removeListeners has run.
     */
    private int disposeState = 0;
	private StatusReporter reporter;

    
    /**
     * Only reads skin constants and builds borders; the child panel and listeners are not created
     * until initialize.
     */
    public AlbumListPanel(AlbumDataModel model,
                           SkinAPI                skinApi,
                           SkinFrame              frame,
                           InstanceScrollPane        scrollPane,
                           InstanceTable             table,
                           StatusReporter statusReporter)
    {
        super(frame, skinApi.getSkin().findTemplate("Default.Static"), new FramePanel(), new Insets(0, 0, 0, 0));
        this.model      = model;
        this.skinApi    = skinApi;
        this.frame      = frame;
        this.scrollPane = scrollPane;
        this.table      = table;
        this.reporter = statusReporter;
        
        setFocusable(true);
        
        Skin skin = skinApi.getSkin();

        // Cover insets come from skin constants, falling back to 8, 8, 2 and 12 pixels for top,
        // left, bottom and right when the skin defines none.
        int top    = skin.findConstantInteger("SERVICE.JUKEBOX.CONTENT.ALBUM.COVER.TOP.INSET", 8);
        int left   = skin.findConstantInteger("SERVICE.JUKEBOX.CONTENT.ALBUM.COVER.LEFT.INSET", 8);
        int bottom = skin.findConstantInteger("SERVICE.JUKEBOX.CONTENT.ALBUM.COVER.BOTTOM.INSET", 2);
        int right  = skin.findConstantInteger("SERVICE.JUKEBOX.CONTENT.ALBUM.COVER.RIGHT.INSET", 12);
        
        coverInsets     = new Insets(top, left, bottom, right);
        headerLeftInset = skin.findConstantInteger("SERVICE.JUKEBOX.TABLE.HEADER.INSET.LEFT", 0);
        
        // build focus and rollover borders for the album panel
        focusBorder    = BorderFactory.createLineBorder(skin.getFocusColor(),
                                                        1);
        rolloverBorder = BorderFactory.createLineBorder(skin.getRolloverBorderColor(),
                                                        1);
        
        attributes = skin.findTemplate("Service.Jukebox.Content.Active").getAttributes();
    }

    /**
     * Must be called once before the panel is painted or receives events; paint, rowAtY,
     * heightUpTo and the handlers all dereference rowPanel and the other objects created here.
     */
    public void initialize()
    {
        setOpaque(true);
        setBackground(table.getBackground());
        
        repaintListener = new MediaRepainter();
        
        // create a single child panel to reuse for each album row
        rowPanel = new TrackDetailPanel(model,
                                                frame,
                                                coverInsets,
                                                headerLeftInset,
                                                rolloverBorder,
                                                focusBorder,
                                                attributes);
        rendererPane = new CellRendererPane();
        // The renderer pane has to be a child of this panel so paintComponent can temporarily
        // parent rowPanel to it while stamping each album.
        add(rendererPane);
        rowPanel.build();
        rowPanel.setOpaque(true);
        rowPanel.setBackground(table.getBackground());
        // Double buffering is off because the panel is only ever painted into this panel's
        // Graphics via the renderer pane.
        rowPanel.setDoubleBuffered(false);
        
        clickHandler = new ClickHandler();
        addMouseListener(clickHandler);
        
        hoverTracker = new HoverTracker();
        addMouseMotionListener(hoverTracker);
        
        wheelHandler = new WheelScroller();
        // The wheel listener goes on the scroll pane, not on this panel, so its event coordinates
        // are in viewport space; WheelScroller shifts them by the scroll offset.
        scrollPane.addMouseWheelListener(wheelHandler);
        
        resizeHandler = new ResizeRepainter();
        addComponentListener(resizeHandler);
        
        // listen for file drops onto this panel:
        dropHandler = new DropHandler();
        // The DropHandler becomes this panel's drop target, so drags over the panel go to its
        // dragOver and drop methods.
        setDropTarget(dropHandler);
    }
    
    public Insets getCoverInsets()
    {
        return coverInsets;
    }
    

    /**
     * The name argument is unused; results are passed on as the new value of a "content" property
     * change whose old value is null, so listeners are notified on every call.
     */
    public void onContentChanged(String name, List results)
    {
        updatePreferredHeight();
        revalidate();
        repaint();
        firePropertyChange("content", null, results);
    }
    
    /**
     * Preferred width is 0 because the viewport supplies the width; height is the sum of all album
     * heights, e.g. albums of 3 and 5 tracks give heightFor(3) + heightFor(5).
     */
    public void updatePreferredHeight()
    {
        boolean scroll = scrollPane.getViewport().getHeight() < getPreferredSize().height;
        
        int height = heightUpTo(model.getAlbumCount());
        setPreferredSize(new Dimension(0, height));
    }
    
    // finds the row under the given Y coordinate
    public int rowAtY(int y)
    {
        int total    = 0;
        
        for (int i = 0; i < model.getAlbumCount(); i++)
        {
            int count = model.getTrackCount(i);
            total += rowPanel.heightFor(count);
            if (y < total) return i;
        }
        
        return -1;
    }
    
    // sums the heights up to the given row
    public int heightUpTo(int row)
    {
        int total = 0;
        
        for (int i = 0; i < row; i++)
        {
            int count = model.getTrackCount(i);
            
            total += rowPanel.heightFor(count);
        }
        
        return total;
    }
    
    /**
     * Paints only albums that intersect the clip, so a small repaint stamps just a few rows.
     */
    @Override
    public void paint(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        Color color = g.getColor();
        g.setColor(getBackground());
        // The clip is cleared to the background first so areas below the last album, or gaps
        // between rows, show no stale pixels.
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(color);
        
        Rectangle bounds = getBounds();
        // getBounds is in parent coordinates; zeroing x and y turns it into this panel's own area
        // for the intersection test.
        bounds.y = bounds.x = 0;
        if (! bounds.intersects(clip)) return;

        Point        first  = clip.getLocation();
        Point        last   = new Point(clip.x + clip.width  - 1,
                                        clip.y + clip.height - 1);
        int          top    = rowAtY(first.y);
        int          bottom = rowAtY(last.y);

        // clip edges outside the rows fall back to the first and last rows
        if (-1 == top)    top    = 0;
        // If the bottom edge is past the last album, drawing continues to the final album. With an
        // empty model bottom becomes -1 and the loop does not run.
        if (-1 == bottom) bottom = model.getAlbumCount()-1;
        
        int[] widths = computeColumnWidths();
        
        QueueEntry focusItem = null;
        // Focus highlighting is only passed on while this panel owns keyboard focus.
        if (isFocusOwner()) focusItem = model.getFocusedItem();
        
        QueueEntry selectedItem = model.getHoverItem();
        Duid playingTrackDuid  = model.getPlayingTrackDuid();
        
        for (int row = top; row <= bottom; row++)
        {
            List tracksInAlbum = model.getTracks(row);

            int rowTop    = heightUpTo(row);
            int startRow;
            int endRow;
            
            // Works out which vertical slice of this album lies in the clip, in album-local
            // pixels. With rowTop 100, clip.y 150 and clip.height 200 the range is 50 to 250; with
            // rowTop 300 it is 0 to 50.
            if (rowTop < clip.y)
            {
                startRow    = clip.y - rowTop;
                endRow      = startRow + clip.height;
            }
            else
            {
                startRow    = 0;
                endRow      = clip.y + clip.height - rowTop;
            }

            CategoryType hlCategory = null;
            if (null != hyperlinkRow && hyperlinkRow.intValue() == row)
            {
                hlCategory = hyperlinkCategory;
            }
                        
            rowPanel.setVisibleRange(startRow, endRow);
            rowPanel.updateContent(tracksInAlbum,
                                         playingTrackDuid,
                                         focusItem,
                                         selectedItem,
                                         hlCategory);
            int contentHeight = rowPanel.heightFor(tracksInAlbum.size());
            
            int width = getWidth();
            // Column widths are reapplied for every album because rowPanel is shared and was last
            // laid out for another row.
            rowPanel.onResize(widths);
            
            // Look up cover art for the first track; further tracks are only
            // tried while the album or artist of the first track is empty
            String trackMbid = null;
            CoverArt coverInfo = null;
            
            boolean missingFields = false;
            boolean isFirst = true;
            
            // When the first track has both album and artist, only that track's album id is tried.
            // When either matches its TagKeys empty value, later tracks are tried in turn until
            // one returns cover art.
            Iterator iter = tracksInAlbum.iterator();
            while (iter.hasNext())
            {
                QueueEntry track = (QueueEntry) iter.next();
                
                if (isFirst)
                {
                    String currentAlbum = track.getAlbum();
                    String currentArtist = track.getArtist();
                    
                    missingFields = TagKeys.getInstance().EMPTY_1.equals(currentAlbum) ||
                                    TagKeys.getInstance().EMPTY_2.equals(currentArtist);
                    
                    isFirst = false;
                }
            
                // Exits before a lookup once an earlier track found art, so coverInfo and
                // trackMbid refer to the track that supplied it.
                if (null != coverInfo)
                    break;
                
                trackMbid = model.getAlbumId(track);
                coverInfo = MediaManager.getInstance().getCoverArt(trackMbid);
                
                if (! missingFields)
                    break;
            }
            rowPanel.setCover(coverInfo);
            
            // if we were unable to find cover art for any of the tracks
            // in this album, schedule it to be looked up
            
            if ((null == coverInfo) && ! missingFields && ! model.isCoverLookupDisabled())
            {
				reporter.requestCoverLookup(trackMbid);
            }
            
            // The stamped height is trimmed to the clip bottom. For a row at 300 with height 400
            // and clip ending at 350 only 50 pixels are painted.
            int rowBot = rowTop + contentHeight;
            if (rowBot > clip.y + clip.height)
                rowBot = clip.y + clip.height;
            rendererPane.paintComponent(g,
                                        rowPanel,
                                        this,
                                        0,
                                        rowTop,
                                        getWidth(),
                                        rowBot - rowTop,
                                        true);
        }
        
        // paintComponent leaves rowPanel attached to the renderer pane; removing it keeps it from
        // acting as a real, visible child between paints.
        rendererPane.removeAll();
    }
    
    /**
     * Maps table columns onto the row panel's two slots using the display mask: bit 4 marks the
     * track column and bit 1 the album column, numbered in that order. Mask 5 gives track 0 and
     * album 1; mask 1 alone gives album 0, so table column 0 feeds slot 1.
     */
    public int[] computeColumnWidths()
    {
        int columnCount         = table.getColumnCount();
        
        // Used to hold the widths of the columns shown
        // across the two-column album panel
        columnWidths = new int[] {0,0};  
        
        int displayMask   = model.getDisplayMask();
        int left          = 0;
        int track         = -1;
        int album         = -1;
        
        if (0 < (displayMask & 4))  track = left++;
        if (0 < (displayMask & 1))  album = left++;
        
        for (int i = 0; i < columnCount; i++)
        {
            TableColumn column = null;
            
            // A column matching neither index writes slot 0, so its width replaces any earlier
            // value there.
            int newColumn = 0;
            if (i == track) newColumn = 0;
            if (i == album) newColumn = 1;
            
            column = table.getColumnModel().getColumn(i);
            columnWidths[newColumn] = column.getWidth();
        }
        
        // When the content is taller than the viewport, 20 pixels are taken from the last slot.
        if (scrollPane.getViewport().getHeight() < getPreferredSize().height)
            columnWidths[columnWidths.length - 1] -= 20;

        
        return columnWidths;
    }
    
    /**
     * Collapses the panel to zero height and requests layout and repaint; updatePreferredHeight
     * restores it.
     */
    public void clearPreferredHeight()
    {
        setPreferredSize(new Dimension(0, 0));
        revalidate();
        repaint();
    }
    
    /**
     * Scrolls only when the item's row is partly or fully outside the viewport; an item whose
     * album is not found leaves the view unchanged.
     */
    public void scrollToItem(QueueEntry item)
    {
        String album = model.getAlbumName(item);
        int    row   = model.indexOfAlbum(album);
        if (-1 == row) return;
        
        int offset = heightUpTo(row);
        List tracks = model.getTracks(row);
        Iterator i = tracks.iterator();
        int cnt = 0;
        // Tracks are matched by identity. If the item is not in the list, cnt ends at the track
        // count and rowTop is asked for the position just past the last track.
        while (i.hasNext())
        {
            if (item == i.next()) break;
            cnt++;
        }
        
        int itemTop = offset + rowPanel.rowTop(cnt);
        int height  = rowPanel.getRowHeight();
        
        Rectangle visible = scrollPane.getViewport().getViewRect();
        
        // we're not going to scroll if the item is already
        // completely visible
        
        boolean scrollUp   = itemTop < visible.getY();
        boolean scrollDown = (visible.getY()+visible.getHeight()) < (itemTop + height);
        
        if (scrollUp || scrollDown)
        {
        	// Adds 3 pixels above and below, so an item at 500 with height 20 requests y 497 and
        	// height 26.
        	final int margin = 3;
            int y = itemTop - margin;
            int h = height + 2*margin;
            Rectangle r = new Rectangle(0, y, getWidth(), h);
            scrollRectToVisible(r);
        }
    }
    
    /**
     * p must be in this panel's coordinates; the matching album is found first and the hit test
     * done within it.
     */
    public QueueEntry itemAt(Point p, Component[] comps)
    {
        int row = rowAtY(p.y);
        return itemAtRow(row, p, comps);
    }
    
    // this is also suitable for doing hit-testing
    public QueueEntry itemAtRow(int row, Point p, Component[] comps)
    {
        if (-1 == row)
        {
            if (null != comps && 0 < comps.length) comps[0] = null;
            return null;
        }
        
        QueueEntry           item = null;
        int              offset = heightUpTo(row);
        List tracks = model.getTracks(row);
        Rectangle contentBounds = scrollPane.getViewport().getViewRect();
        
        int startRow = 0;
        int endRow   = 0;
        
        // Same visible-slice arithmetic as paint, but taken from the viewport's view rectangle
        // instead of a clip.
        if ((int) offset < (int) contentBounds.getY())
        {
            startRow = (int) contentBounds.getY() - offset;
            endRow   = startRow + (int) contentBounds.getHeight();
        }
        else
        {
            startRow = 0;
            endRow = (int) contentBounds.getY() + (int) contentBounds.getHeight() - offset;
        }
        
        rowPanel.setVisibleRange(startRow, endRow);
        // Content is loaded without playing, focus, hover or hyperlink state, since only geometry
        // matters for hit testing.
        rowPanel.updateContent(tracks, null, null, null, null);
        
        int contentHeight = rowPanel.heightFor(tracks.size());
        int width = getWidth();
        // rowPanel must be sized and laid out before componentAt, otherwise hits would use the
        // layout of whichever album was handled last.
        rowPanel.setBounds(0, 0, width, contentHeight);
        rowPanel.relayout();
        
        // The point is shifted to album-local coordinates by subtracting the album's top.
        Component c = rowPanel.componentAt(p.x, p.y - offset);
        if (null != comps && 0 < comps.length) comps[0] = c;
        
        if (c instanceof TrackRow)
        {
            item = ((TrackRow) c).getItem();
        }
        
        return item;
    }
    
    /**
     * Uses integer division by the single track row height, so a 410-pixel view with 20-pixel rows
     * gives 20; album heights other than track rows are not counted.
     */
    public int visibleRowCount()
    {
        Rectangle visible = scrollPane.getViewport().getViewRect();
        return visible.height / rowPanel.getRowHeight();
    }
    
    
    // Listener that repaints the AlbumListPanel
    // whenever cover art information arrives
    class MediaRepainter implements MediaListener
    {
        
        private MediaRepainter()
        {
            super();
        }

        public void onCoverChanged(CoverArt info)
        {
            // the repaint rectangle is not tracked, so repaint the
            // entire panel
            repaint();
        }
    }
    
    /**
     * Gives callers the listener created in initialize; it is null before initialize runs.
     */
    public MediaRepainter getRepaintListener()
    {
        return repaintListener;
    }
    
    /**
     * Shows a tooltip for the hovered component after ToolTipManager's initial delay. Text comes
     * from the "categoryValue" client property if present, otherwise from label text; a SkinLabel
     * only gets one when its text is truncated, and other components get none.
     */
    private void showTooltip(final JComponent component)
    {
        // Any pending tooltip is cancelled and the text cleared first, so moving quickly between
        // components never shows text for the one just left.
        if (null != tooltipTimer)
        {
            setToolTipText(null);
            tooltipTimer.stop();
            tooltipTimer = null;
        }
        
        if (null == component)
        {
            setToolTipText(null);
            return;
        }
        
        String tooltipText = (String) component.getClientProperty("categoryValue");
        
        if (null == tooltipText)
        {
            if (component instanceof SkinLabel)
            {
                // Check if the full text is truncated
                Graphics g = getGraphics();
                boolean truncated;
                
                try
                {
                    truncated = ((SkinLabel) component).isTruncated(g);
                }
                finally
                {
                    // getGraphics returns a new context that must be disposed; the finally block
                    // does that even if the truncation check throws.
                    g.dispose();
                }
                
                if (! truncated) return;
                tooltipText = ((SkinLabel) component).getText();
            }
            else if (component instanceof JLabel)
            {
                tooltipText = ((JLabel) component).getText();
            }
            else if (component instanceof InstanceLabel)
            {
                tooltipText = ((InstanceLabel) component).getText();
            }
            else
            {
                return;
            }
        }
        
        final String tooltipText2 = tooltipText;
        tooltipTimer = new Timer(ToolTipManager.sharedInstance().getInitialDelay(),
                new ActionListener()
                {
                    // Replaying the last mouse move into ToolTipManager makes the tooltip appear
                    // at once without waiting for another move; the timer is stopped because Swing
                    // Timers repeat by default.
                    public void actionPerformed(ActionEvent event)
                    {
                        setToolTipText(tooltipText2);
                        MouseEvent mouseEvent = lastMouseEvent;
                        ToolTipManager.sharedInstance().mouseMoved(mouseEvent);
                        tooltipTimer.stop();
                    }
                });
        
        tooltipTimer.start();
    }
    
    /**
     * Switches to the hand cursor over components whose "isHyperlink" property is true and records
     * the row and category that paint uses for highlighting. Leaving a hyperlink clears the
     * component and row; the category stays but is ignored because no row matches.
     */
    private void setHyperlinkCursor(int row, JComponent component)
    {
        boolean hyperlink = false;
        
        if (null == component)
        {
            hyperlink = false;
        }
        else
        {
            Boolean prop = (Boolean) component.getClientProperty("isHyperlink");
            hyperlink = ((null != prop) && prop.booleanValue());
        }
        
        if (hyperlink)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            hyperlinkComponent = component;
            hyperlinkRow       = Integer.valueOf(row);
            hyperlinkCategory  = hyperlinkCategoryOf(component);
        }
        else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (null != hyperlinkComponent)
            {
                hyperlinkComponent = null;
                hyperlinkRow       = null;
            }
        }
    }
    
    /**
     * Clicking a hyperlink navigates to the category chosen by hyperlinkCategoryOf, using the
     * component's "categoryValue" as the target value.
     */
    private void handleHyperlinkClick(JComponent component)
    {
        if (null == component) return;
        Boolean prop = (Boolean) component.getClientProperty("isHyperlink");
        
        if ((null != prop) && prop.booleanValue())
        {
            CategoryType category = hyperlinkCategoryOf(component);
            String       value    = (String) component.getClientProperty("categoryValue");
            CategoryNavigator navi = model.getClientGui().getNavigator();
            navi.navigateTo(category, value);
        }
    }
    
    /**
     * Artist takes precedence over album, and album over genre, when several flags are set; no
     * flag set gives null.
     */
    private CategoryType hyperlinkCategoryOf(JComponent component)
    {
        Boolean isArtist = (Boolean) component.getClientProperty("isArtist");
        Boolean isAlbum  = (Boolean) component.getClientProperty("isAlbum");
        Boolean isGenre  = (Boolean) component.getClientProperty("isGenre");
        
        CategoryType category = null;
        
        if ((null != isArtist) && isArtist.booleanValue())
        {
            category = CategoryType.ARTIST;
        }
        else if ((null != isAlbum) && isAlbum.booleanValue())
        {
            category = CategoryType.ALBUM;
        }
        else if ((null != isGenre) && isGenre.booleanValue())
        {
            category = CategoryType.GENRE;
        }
        return category;
    }

    /**
     * The first call moves disposeState from 0 to 1 and detaches the listeners; later calls return
     * early. The drop target is left in place.
     */
    public void removeListeners()
    {
    	if (disposeState == 0)
    	{
    		synchronized(this)
    		{
    			if (disposeState == 0)
    				disposeState = 1;
    		}
    	}
    	
    	else if (disposeState == 1)
    		return;
    	
        removeMouseListener(clickHandler);
        removeMouseMotionListener(hoverTracker);
        scrollPane.removeMouseWheelListener(wheelHandler);
        removeComponentListener(resizeHandler);
    }
    
    // listens for component resize events and repaints the
    // table information label
    
    private class ResizeRepainter implements ComponentListener
    {
        
        public void componentHidden(ComponentEvent e)
        {}
        
        public void componentMoved(ComponentEvent e)
        {}
        
        /**
         * Repaints the info label only when the library category is selected and the label exists
         * and is visible.
         */
        public void componentResized(ComponentEvent e)
        {
        	// only repaint the # of items label for this category
            CategoryType category = model.getClientGui().getTreeController().getSelectedType();
            if (CategoryType.LIBRARY.equals(category) )
            {
                JukeboxView cv = model.getClientGui().getView();
                InstanceLabel label = cv.getInfoLabel();
                if ((null != label) && label.isVisible())
                {
                    cv.getInfoLabel().repaint(); // repaint info label
                }
            }
        }
        
        public void componentShown(ComponentEvent e)
        {}
    }
    
    private class WheelScroller implements MouseWheelListener
    {
        
        public void mouseWheelMoved(MouseWheelEvent event)
        {
            // Wheel events come from the scroll pane in viewport coordinates; adding the vertical
            // scroll offset turns them into panel coordinates for itemAt.
            event.translatePoint(0, scrollPane.getVerticalScrollBar().getValue());
            Point p = event.getPoint();
            
            QueueEntry item = itemAt(p, hitComponents);
            model.setHoverItem(item);
            
            showTooltip(hitComponents[0]);
        }
    }
    
    private class HoverTracker implements MouseMotionListener
    {
        
        public void mouseDragged(MouseEvent event)
        {}
        
        public void mouseMoved(MouseEvent event)
        {
        	// Stored so a delayed tooltip can be replayed with the latest pointer position.
        	lastMouseEvent = event;
            int row = rowAtY(event.getPoint().y);
            QueueEntry item = itemAt(event.getPoint(), hitComponents);
            model.setHoverItem(item);
            
            showTooltip(hitComponents[0]);
            
            setHyperlinkCursor(row, hitComponents[0]);
            // The whole panel is repainted on every move so hover and hyperlink highlights follow
            // the pointer.
            repaint();
        }
    }

    private class ClickHandler implements MouseListener
    {
        /**
         * This handler's own out array, so click and popup hit results do not overwrite the hover
         * handlers' shared array.
         */
        private JComponent[] hitComponents = new JComponent[1];
        
        public void mouseClicked(MouseEvent event)
        {
            QueueEntry item = itemAt(event.getPoint(), hitComponents);
            if (null != item)
            {
                // Selection happens before the hyperlink check, so clicking a hyperlinked field on
                // a track both selects it and navigates.
                model.selectItem(item);
            }
            
            // Click on hyperlinked field (artist, album, genre)?
            handleHyperlinkClick(hitComponents[0]);
        }
        
        /**
         * The popup trigger is checked on both press and release because platforms differ on which
         * of the two reports it.
         */
        public void mousePressed(MouseEvent event)
        {
            if (event.isPopupTrigger())
            {
                showPopupMenu(event);
            }
        }
        
        public void mouseReleased(MouseEvent event)
        {
            if (event.isPopupTrigger())
            {
                showPopupMenu(event);
            }
        }
        
        public void mouseEntered(MouseEvent event)
        {}
        
        /**
         * Leaving the panel clears hover, cancels any tooltip and resets the cursor and hyperlink
         * row.
         */
        public void mouseExited(MouseEvent event)
        {
            model.setHoverItem(null);
            showTooltip(null);
            setHyperlinkCursor(-1, null);
        }
        
        private void showPopupMenu(MouseEvent event)
        {
            int        row  = rowAtY(event.getPoint().y);
            itemAtRow(row, event.getPoint(), hitComponents);
            
            // Only a right-click on an album's cover opens the album menu, which receives every
            // track of that album.
            if (hitComponents[0] instanceof InstanceImage)   // Album cover image
            {
                JukeboxView contentPanel = model.getClientGui().getView();
                AlbumMenu menu = new AlbumMenu(skinApi, contentPanel);
                
                QueueEntry firstTrack = ((QueueEntry) model.getTracks(row).iterator().next());
                String album = model.getAlbumId(firstTrack);
                menu.setTracks(model.getTracks(row));
                menu.showMenu(AlbumListPanel.this,
                                    event.getX(),
                                    event.getY());
            }
        }
    }
    
    /**
     * Accepts file drops only over an album cover and imports the first supported file as that
     * album's cover art.
     */
    public class DropHandler extends DropTarget
    {
        private JComponent[] hitComponents = new JComponent[1];
        
        @Override
        public void dragEnter(DropTargetDragEvent event)
        {}
        
        @Override
        public void dragOver(DropTargetDragEvent event)
        {
            Point point = event.getLocation();
            itemAt(point, hitComponents);
            
            // Dragging over anything but a cover is rejected so the cursor shows no drop is
            // possible there.
            if (hitComponents[0] instanceof InstanceImage)   // Album cover image
            {
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            }
            else
            {
                event.rejectDrag();
            }
        }
        
        @Override
        public void dropActionChanged(DropTargetDragEvent event)
        {}
        
        @Override
        public void drop(DropTargetDropEvent event)
        {
            Point point = event.getLocation();
            int   row   = rowAtY(point.y);
            
            // The hit test is repeated at drop time, as the pointer may have moved since the last
            // dragOver.
            itemAtRow(row, point, hitComponents);
            
            if (hitComponents[0] instanceof InstanceImage)   // Album cover image
            {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                Transferable transfer = event.getTransferable();
                
                if (DnDTransferableListFile.isFileFlavorSupported(transfer))
                {
                    // only retrieves the first file and ignores additional files
                    // if they were attempted to have been dropped
                    
                    File[] files = FileTransferHandler.getFiles(transfer);
                    if ((null != files) && (0 < files.length))
                    {
                        File file = files[0];   // only interested in first file
                        
                        // The drop reports success only when the first file's name is a supported
                        // media type; an import task is submitted only in that case.
                        event.dropComplete(MediaManager.isSupportedFile(file.getName()));
                        if (MediaManager.isSupportedFile(file.getName()))
                        {
                            // The import is keyed by the album id of the album's first track,
                            // matching the id paint uses for the cover lookup.
                            QueueEntry firstTrack = ((QueueEntry) model.getTracks(row).iterator().next());
                            String albumId = model.getAlbumId(firstTrack);
                            MediaImportTask importer = new MediaImportTask(albumId, file);
                            MediaManager.getInstance().submit(importer);
                        }
                    }
                    else
                    {
                        event.dropComplete(false);
                    }
                }
                else
                {
                    event.dropComplete(false);
                }
            }
            else
            {
                event.rejectDrop();
            }
        }
        
        @Override
        public void dragExit(DropTargetEvent event)
        {}
    }
    
    // Scrollable interface
    
    public Dimension getPreferredScrollableViewportSize()
    {
        return null;
    }
    
    /**
     * Each scroll step, by unit or by block, moves 50 pixels regardless of orientation or
     * direction.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction)
    {
        return 50;
    }
    
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction)
    {
        return 50;
    }
    
    /**
     * The panel always takes the viewport's width, which is why its preferred width can stay 0.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }
    
    /**
     * Height is not tracked, so the preferred height from updatePreferredHeight decides how far
     * the list scrolls.
     */
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }
}
