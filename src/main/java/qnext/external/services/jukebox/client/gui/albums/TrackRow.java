/*
 * Represents one track in the album view's list as a label that draws its own selected, hover,
 * suppressed-border and highlighted states, and holds the QueueEntry it shows plus its vertical
 * pixel offset. Clicks, presses, releases and drags are handed to the nearest enclosing
 * InstanceScrollPane, while entering and leaving the row change its hover look locally.
 */
package qnext.external.services.jukebox.client.gui.albums;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.border.Border;

import qnext.external.services.common.gui.skin.SkinColors;
import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.skin.SkinLabel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;

public class TrackRow extends SkinLabel 
{
    private Skin skin;
    /**
     * Cached after the first successful parent search; stays null until one is found.
     */
    private InstanceScrollPane scrollPane = null;
    private boolean selected;
    private boolean borderSuppressed;
    private boolean highlighted;
    private boolean marked;
    private boolean flagged;
    private Border hoverBorder;
    private Border selectedBorder;
    private ComponentAttributes attributes;
    /**
     * Pixel y position within the rows panel, read by TrackDetailPanel.layoutRows; -1 marks a
     * pooled row not in use.
     */
    private int index;
    private QueueEntry item;
    
    
    public TrackRow(Skin skin,
                    SkinFrame frame,
                    ComponentTemplate template,
                    FrameLabel label, 
                    Insets textInsets,
                    Border hoverBorder,
                    Border selectedBorder,
                    ComponentAttributes standardAttributes)
    {
        super(frame, template, label, textInsets);
        
        this.skin = skin;
        this.hoverBorder = hoverBorder;
        this.selectedBorder = selectedBorder;
        this.attributes = standardAttributes;
        
        addMouseListener(new ClickHandler());
        addMouseMotionListener(new MotionHandler());
    }
    
    /**
     * Walks up the parent chain to the nearest InstanceScrollPane. A failed search returns null
     * without caching, so the next call searches again, which matters when the row is placed in
     * its scroll pane later.
     */
    private InstanceScrollPane findScrollPane()
    {        
        if (null != scrollPane) {
            return scrollPane;
        }
        
        Component c = this;
        
        while (true) {
            c = c.getParent();
            
            if (c instanceof InstanceScrollPane) {
                scrollPane = (InstanceScrollPane) c;
                break;
            }            
            else if (c == null) {
                break;
            }
        }

        return scrollPane;
    }
    
    /**
     * The row must sit inside an InstanceScrollPane. The event is passed on unchanged, so its
     * source and coordinates are still the row's.
     */
    private void forwardEvent(MouseEvent event)
    {
        InstanceScrollPane scrollPane = findScrollPane();
        
        scrollPane.dispatchEvent(event);
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    /**
     * Only a real change repaints; selecting paints the skin's selection colour as an opaque
     * background, deselecting makes the row transparent again.
     */
    public void setSelected(boolean value)
    {
        boolean didChange = (selected != value);
        
        selected = value;
        
        if (true == didChange) {
            if (true == selected) {
                setBackground(skin.getSelectionColor());
                setOpaque(true);
            }
            else {
                setOpaque(false);
            }
            
            repaint();
        }
    }
    
    /**
     * A suppressed row shows selectedBorder, and setHover and the mouse handlers leave that border
     * alone.
     */
    public void setBorderSuppressed(boolean state)
    {
        boolean didChange = (borderSuppressed != state);
        
        borderSuppressed = state;
        
        if (true == didChange) {
            if (true == borderSuppressed) {
                setBorder(selectedBorder);
            }
            else {
                setBorder(null);
            }
        }
    }
    
    /**
     * The hover background applies only to unselected rows so the selection colour is kept; ending
     * hover clears the border unless it is suppressed.
     */
    public void setHover(boolean value)
    {
        if (true == value) {
            if (false == selected) {
                setBackground(SkinColors.getHoverColor());
                setOpaque(true);
                
                if (false == borderSuppressed) {
                    setBorder(hoverBorder);
                }
            }
        }
        else {
            if (false == selected) {
                setOpaque(false);
            }
            
            if (false == borderSuppressed) {
                setBorder(null);
            }
        }
    }
    
    /**
     * Needs a non-null item. Highlighted rows use the attributes given to the constructor, others
     * the form's standard ones; in both cases an errored entry is red and an unplayable one grey,
     * with errors taking precedence. Font and colour are set on every call, but repaint only
     * follows a change.
     */
    public void setHighlighted(boolean value)
    {
        boolean didChange = (highlighted != value);
        
        highlighted = value;
        
        if (true == highlighted) {
            setFont(attributes.getFont());
            
            if (true == item.isErrored()) {
                setForeground(Color.RED);
            }
            else if (false == item.isPlayable()) {
                setForeground(Color.GRAY);
            }
            else {
                setForeground(attributes.getForeground());
            }
        }
        else {
            ComponentAttributes defaultAttributes = SkinForm.getStandardAttributes();
            
            setFont(defaultAttributes.getFont());
            
            if (true == item.isErrored()) {
                setForeground(Color.RED);
            }
            else if (false == item.isPlayable()) {
                setForeground(Color.GRAY);
            }
            else {
                setForeground(defaultAttributes.getForeground());
            }
        }
        
        if (true == didChange) {
            repaint();
        }
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    public QueueEntry getItem()
    {
        return item;
    }
    
    public void setItem(QueueEntry item)
    {
        this.item = item;
    }
    
    /**
     * Only drags are forwarded; plain motion is ignored.
     */
    private class MotionHandler implements MouseMotionListener
    {
        public void mouseDragged(MouseEvent event) {
            forwardEvent(event);
        }

        public void mouseMoved(MouseEvent e) {
        }
    }
    
    private class ClickHandler implements MouseListener
    {
        public void mouseClicked(MouseEvent event) {
            forwardEvent(event);
        }

        public void mousePressed(MouseEvent event) {
            forwardEvent(event);
        }

        public void mouseReleased(MouseEvent event) {
            forwardEvent(event);
        }

        /**
         * Unlike setHover, this applies the hover border even to a selected row, as long as the
         * border is not suppressed.
         */
        public void mouseEntered(MouseEvent event) {
            if (false == selected) {
                setBackground(SkinColors.getHoverColor());
                setOpaque(true);
            }
            
            if (false == borderSuppressed) {
                setBorder(hoverBorder);
            }
            
            repaint();
        }

        public void mouseExited(MouseEvent event) {
            if (false == selected) {
                setOpaque(false);
            }
            
            if (false == borderSuppressed) {
                setBorder(null);
            }
            
            repaint();
        }
    }
}
