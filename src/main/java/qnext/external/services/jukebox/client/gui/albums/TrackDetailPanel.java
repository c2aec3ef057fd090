/*
 * Shows one group of queue entries as a panel with a 98-pixel cover image, a column of artist,
 * album, genre, year and track-count labels, and a list of track rows. build must run once after
 * construction to create the child components before updateContent, onResize or relayout are used.
 * updateContent fills the labels and binds entries to a reused pool of TrackRow components, but
 * only for entries near the window given by setVisibleRange. onResize then places the info and row
 * panels and lays out their children. Hyperlink labels carry client properties naming their
 * category and its unmarked value.
 */
package qnext.external.services.jukebox.client.gui.albums;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameImage;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.skin.SkinLabel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.core.cover.CoverArt;
import qnext.services.api.SkinAPI;

public class TrackDetailPanel extends JPanel
{
    /**
     * Client property keys set on labels: HYPERLINK_PROPERTY marks clickable labels, the three
     * category keys tell which label it is, and CATEGORY_VALUE_PROPERTY holds the value without
     * underline markers.
     */
    public static final String HYPERLINK_PROPERTY = "isHyperlink";
    public static final String ARTIST_PROPERTY = "isArtist";
    public static final String ALBUM_PROPERTY = "isAlbum";
    public static final String GENRE_PROPERTY = "isGenre";
    public static final String CATEGORY_VALUE_PROPERTY = "categoryValue";
    /**
     * Markers put around the value matching the CategoryType passed to updateContent; the label
     * text contains them, the client property does not.
     */
    public static final String UNDERLINE_OPEN = "[u]";
    public static final String UNDERLINE_CLOSE = "[/u]";
    
    private InstanceImage coverImage;
    private JPanel infoPanel;
    private JPanel rowsPanel;
    private InstanceLabel artistLabel;
    private InstanceLabel albumLabel;
    private InstanceLabel genreLabel;
    private InstanceLabel yearLabel;
    private InstanceLabel countLabel;
    /**
     * Pool of TrackRow components, in the order they were added to rowsPanel; updateContent reuses
     * them before creating new ones and never removes any.
     */
    private List rows;
    private SkinFrame frame;
    private Skin skin;
    /**
     * Set by build; heightFor never returns less than this for a non-empty list.
     */
    private int contentHeight;
    private Insets insets;
    private int gap;
    /**
     * Fixed pixel height of every label and track row; row y offsets are multiples of it.
     */
    private static final int ROW_HEIGHT = 18;
    private Border hoverBorder;
    private Border selectedBorder;
    private ComponentAttributes attributes;
    private AlbumDataModel host;
    /**
     * Vertical pixel window that updateContent compares with each entry's row offset to decide
     * whether the entry gets a row.
     */
    private int viewTop;
    private int viewBottom;
    
    /**
     * Only stores collaborators and creates the cover image; no component is added to the panel
     * until build is called.
     */
    public TrackDetailPanel(AlbumDataModel host,
                            SkinFrame frame, 
                            Insets insets, 
                            int gap,
                            Border hoverBorder,
                            Border selectedBorder,
                            ComponentAttributes attributes)
    {
        super(null);
        
        this.host = host;
        this.frame = frame;
        this.insets = insets;
        this.gap = gap;
        this.hoverBorder = hoverBorder;
        this.selectedBorder = selectedBorder;
        this.attributes = attributes;
        
        SkinAPI skinApi = host.getClientGui().getSkinApi(); 
        skin = skinApi.getSkin();
        
        rows = new LinkedList();
        coverImage = skinApi.getUtility().createTemplateImage();
    }
    
    public void build()
    {
        FrameImage image = (FrameImage) coverImage.getFrameComponent();
        
        image.getTileSet().setTileX(true);
        
        coverImage.setBounds(insets.left, 
                             insets.top, 
                             98,
                             98);
        
        add(coverImage);
        
        // Height of the cover area including the top and bottom insets.
        contentHeight = 98 + insets.top + insets.bottom;
        
        ImageIcon defaultCoverIcon = Skin.findImage("Image.Jukebox.Default.Cover");
        
        coverImage.setIcon(defaultCoverIcon);
        
        int infoPanelWidth = 150;
        
        infoPanel = new JPanel(null);
        infoPanel.setOpaque(false);
        infoPanel.setPreferredSize(new Dimension(100, 100));
        // The info column starts right of the cover plus both horizontal insets; its width of 150
        // is replaced later by onResize.
        infoPanel.setBounds(insets.left + 98 + insets.right,
                            insets.top,
                            infoPanelWidth,
                            contentHeight);
        
        add(infoPanel);
        
        artistLabel = createLabel(false, true);        
        artistLabel.putClientProperty(ARTIST_PROPERTY, true);
        infoPanel.add(artistLabel);
        
        albumLabel = createLabel(false, true);        
        albumLabel.putClientProperty(ALBUM_PROPERTY, true);
        infoPanel.add(albumLabel);
        
        genreLabel = createLabel(false, true);
        genreLabel.putClientProperty(GENRE_PROPERTY, true);
        infoPanel.add(genreLabel);
        
        yearLabel = createLabel(false, false);
        infoPanel.add(yearLabel);
        
        countLabel = createLabel(false, false);
        infoPanel.add(countLabel);
        
        rowsPanel = new JPanel(null);
        rowsPanel.setOpaque(false);

        // rowsPanel has no bounds yet; onResize gives it position and width, and updateContent its
        // height.
        add(rowsPanel);        
    }
    
    /**
     * The selectable flag picks a TrackRow, otherwise hyperlink picks an InstanceLabel and neither
     * picks a SkinLabel; the hyperlink flag separately turns off wrapping and sets the hyperlink
     * property, whatever class was chosen.
     */
    private InstanceLabel createLabel(boolean selectable, boolean hyperlink)
    {
        ComponentTemplate template = skin.findTemplate("Default.Label");
        FrameLabel labelComponent = new FrameLabel();
        Insets labelInsets = new Insets(2, 4, 0, 0);
        InstanceLabel label = null;
        
        if (true == selectable) {
            label = new TrackRow(skin, 
                                 frame, 
                                 template, 
                                 labelComponent, 
                                 labelInsets,
                                 hoverBorder,
                                 selectedBorder,
                                 attributes);
        }
        else if (true == hyperlink) {
            label = new InstanceLabel(frame,
                                      template,
                                      labelComponent,
                                      labelInsets);
        }
        else {
            label = new SkinLabel(frame,
                                  template,
                                  labelComponent,
                                  labelInsets);
        }
                
        if (label instanceof SkinLabel) {
            ((SkinLabel) label).setTextAlignment(2);
        }
        
        // Width is left unbounded here; the real width comes from layoutRows, which sets bounds
        // directly.
        label.setPreferredSize(new Dimension(Integer.MAX_VALUE, ROW_HEIGHT));
        label.setMaximumSize(new Dimension(Integer.MAX_VALUE, ROW_HEIGHT));
        
        if (true == hyperlink) {
            FrameLabel frameLabel = (FrameLabel) label.getFrameComponent();
            
            frameLabel.setWrap(false);
            label.putClientProperty(HYPERLINK_PROPERTY, true);
        }
        
        return label;
    }
    
    /**
     * The values are read only by updateContent, so call this before it for a new window to take
     * effect.
     */
    public void setVisibleRange(int viewTop, int viewBottom)
    {
        this.viewTop = viewTop;
        this.viewBottom = viewBottom;
    }
    
    /**
     * Requires a non-empty list, since the category labels are filled from its first entry, and
     * that entry's year must be non-null.
     */
    public void updateContent(List list, 
                              Duid currentDuid,
                              QueueEntry currentItem,
                              QueueEntry hoverEntry,
                              CategoryType type)
    {
        QueueEntry entry = null;
        int itemCount = list.size();
        String countString = null;
        
        if (1 == itemCount) {
            countString = LocaleStrings.getString(skin, 
                                                  LocaleStrings.TRACK_COUNT_ONE);
        }
        else {
            countString = LocaleStrings.getString(skin, 
                                                  LocaleStrings.TRACK_COUNT_MANY);
        }
        
        // Example: three entries use the plural string and its first %0% becomes 3.
        countString = countString.replaceFirst("%0%", String.valueOf(itemCount));
        countLabel.setText(countString);
        
        // rowIndex is a pixel offset, not a position: it starts one row above zero so the first
        // entry lands at y 0, the second at 18, and so on.
        int rowIndex = -ROW_HEIGHT;
        TrackRow row = null;
        Iterator it = rows.iterator();
        boolean createdRow = false;
        
        for(Iterator itr = list.iterator(); itr.hasNext(); ) {
            entry = (QueueEntry) itr.next();
            
            rowIndex += ROW_HEIGHT;
            
            // Entries from two rows above viewTop down to viewBottom get a row. Example: viewTop
            // 100 and viewBottom 200 keep offsets 72 through 198, which are entries 4 to 11.
            boolean inVisibleRange = (((viewTop - ROW_HEIGHT * 2) <= rowIndex) && (rowIndex <= viewBottom));
            
            if (false == inVisibleRange) {
                continue;
            }
            
            // Pooled rows are reused in order; once the pool runs out, every later visible entry
            // gets a new row added to both the pool and rowsPanel.
            if ((false == createdRow) && (it.hasNext())) {
                row = (TrackRow) it.next();
            }
            else {
                createdRow = true;
                row = (TrackRow) createLabel(true, false);
                
                rows.add(row);
                rowsPanel.add(row);
            }
            
            row.setText(entry.getTitle());
            row.setIndex(rowIndex);
            row.setVisible(true);
            // setItem must come before setHighlighted, which reads the entry's errored and
            // playable flags.
            row.setItem(entry);
            row.setText(entry.getTitle());
            
            Duid duid = entry.getTrackData().getDuid();
            
            // A null currentDuid highlights no row.
            row.setHighlighted(
                    ((null != currentDuid) 
                     && (currentDuid.equals(duid))));
            // Identity comparison: only the same QueueEntry object as currentItem or hoverEntry
            // matches, not an equal one.
            row.setBorderSuppressed(currentItem == entry);
            row.setSelected(host.isSelected(entry));
            row.setHover(hoverEntry == entry);
        }
        
        entry = (QueueEntry) list.get(0);
        
        // Add underline to selected grouping
        
        String valueText = entry.getArtistText();
        String displayValue = valueText;
        
        if (CategoryType.ARTIST.equals(type)) {
            displayValue = UNDERLINE_OPEN + valueText + UNDERLINE_CLOSE;
        }
        
        artistLabel.setText(displayValue);
        // The client property keeps the value without markers.
        artistLabel.putClientProperty(CATEGORY_VALUE_PROPERTY, valueText);
        
        valueText = entry.getAlbumText();
        displayValue = valueText;
        
        if (CategoryType.ALBUM.equals(type)) {
            displayValue = UNDERLINE_OPEN + valueText + UNDERLINE_CLOSE;
        }
        
        albumLabel.setText(displayValue);
        albumLabel.putClientProperty(CATEGORY_VALUE_PROPERTY, valueText);
        
        valueText = entry.getGenreText();
        displayValue = valueText;
        
        if (CategoryType.GENRE.equals(type)) {
            displayValue = UNDERLINE_OPEN + valueText + UNDERLINE_CLOSE;
        }
        
        genreLabel.setText(displayValue);
        genreLabel.putClientProperty(CATEGORY_VALUE_PROPERTY, valueText);
        
        valueText = entry.getYear();
        yearLabel.setText(valueText);
        // An empty year hides the label, and layoutRows then moves the count label up into its
        // slot.
        yearLabel.setVisible(0 < valueText.length());
        
        // Leftover pooled rows exist only when no row was created, since creating one means the
        // pool was used up; index -1 marks a row as unused.
        if (false == createdRow) {
             // Clear unused rows.
            while (it.hasNext()) {
                row = (TrackRow) it.next();
                
                row.setIndex(-1);
                row.setVisible(false);
                row.setItem(null);
            }
        }
        
        // Set size bounds to proper values
        int panelHeight = heightFor(list.size());
        
        // Minimum and maximum share panelHeight, pinning the height while the width may grow from
        // 200.
        setMinimumSize(new Dimension(200, panelHeight));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, panelHeight));
        
        Rectangle bounds = rowsPanel.getBounds(); 
        
        // Only the height changes here; the rows panel's position and width come from onResize.
        rowsPanel.setSize(bounds.width, panelHeight);
    }
    
    /**
     * Example with top and bottom insets of 5: contentHeight is 108, so 3 rows give max(108, 64) =
     * 108 and 10 rows give 190.
     */
    public int heightFor(int rowCount)
    {
        // Height of all rows plus insets, but never less than the cover area.
        if (0 == rowCount) {
            return 0;
        }

        int calculatedValue = (rowCount * ROW_HEIGHT) + insets.top + insets.bottom;
        
        return Math.max(contentHeight, calculatedValue);        
    }
    
    /**
     * Takes a position count, unlike the pixel offsets stored with TrackRow.setIndex; rowTop(2)
     * with a top inset of 5 is 41.
     */
    public int rowTop(int rowIndex)
    {
        return (rowIndex * ROW_HEIGHT) + insets.top;
    }
    
    public int getRowHeight()
    {
        return ROW_HEIGHT;
    }
    
    /**
     * Descends from this panel to the deepest child containing the point, converting x and y into
     * each child's coordinates as it goes. It stops when nothing is at the point or a container
     * reports itself, and returns the last component reached, which is this panel when the point
     * hits no child.
     */
    public Component componentAt(int x, int y)
    {
        Component c = this;
        
        while ((c instanceof Container) &&
               (0 < ((Container) c).getComponentCount())) {            
            Component child = c.getComponentAt(x, y);
            
            if (null == child) {
                break;
            }
            else if (c == child) {
                break;
            }
            else {
                c = child;
                x -= c.getLocation().x;
                y -= c.getLocation().y;                
            }
        }
        
        return c;
    }
    
    public void setCover(CoverArt albumCover)
    {
        if (null == albumCover) {
            ImageIcon defaultCoverIcon = Skin.findImage("Image.Jukebox.Default.Cover");
            
            coverImage.setIcon(defaultCoverIcon);
        }
        else {
            coverImage.setIcon(new ImageIcon(albumCover.getImage()));
        }
    }
    
    /**
     * Gives each visible child the container's full width and ROW_HEIGHT; TrackRows go to their
     * stored pixel offset, other children stack by how many visible children came before them.
     * Every child must be a JComponent because of the cast.
     */
    public void layoutRows(Container container)
    {
        int panelWidth = container.getWidth();
        int index = 0;
        JComponent component = null;
        
        for(int i = 0; i < container.getComponentCount(); i++) {
            component = (JComponent) container.getComponent(i);
            
            // Hidden children are skipped without counting, so later labels close the gap.
            if (false == component.isVisible()) {
                continue;
            }
                        
            int rowIndex = 0;
            
            if (component instanceof TrackRow) {
                rowIndex = ((TrackRow) component).getIndex();
            }
            else {
                rowIndex = index * ROW_HEIGHT;
            }
            
            component.setBounds(0,
                                rowIndex,
                                panelWidth,
                                ROW_HEIGHT);
            
            index += 1;
        }
    }
    
    public void relayout()
    {
        layoutRows(infoPanel);
        layoutRows(rowsPanel);
    }
    
    /**
     * panelSize[0] sets the width of the cover and info column, panelSize[1] the span the rows
     * panel is fitted into. Example: sizes 250 and 400, gap 4, side insets 5 give an info width of
     * 142 and a rows panel at x 256 with width 388.
     */
    public void onResize(int[] panelSize)
    {
    	int infoWidth = panelSize[0] - this.insets.left - 98 - this.insets.right;
        
        infoPanel.setSize(infoWidth, 
                          contentHeight);
        
        int left = panelSize[0] + gap + 2;
        int rowsWidth = panelSize[1] - 2 * (gap + 2);
        
        rowsPanel.setBounds(left, 
        					this.insets.top, 
        					rowsWidth, 
        					rowsPanel.getHeight());
    
        // When the column is narrower than the cover plus left inset, the cover shrinks to the
        // column width less the right inset; 80 wide with an inset of 5 gives 75.
        if (panelSize[0] < (98 + this.insets.left)) {
            coverImage.setSize(panelSize[0] - this.insets.right, 98);
        }
        else {
            coverImage.setSize(98, 98);
        }
        
        relayout();
    }
    
    /**
     * Touches every pooled row, hidden ones included.
     */
    public void setAllSelected(boolean value)
    {
        TrackRow row = null;
        
        for(Iterator itr = rows.iterator(); itr.hasNext(); ) {
            row = (TrackRow) itr.next();
            
            row.setSelected(value);
        }
    }
    
    /**
     * Returns the live pool, so changes to it affect what updateContent reuses.
     */
    List getRows()
    {
        return rows;
    }
}
