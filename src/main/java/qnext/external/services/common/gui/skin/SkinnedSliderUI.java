/*
 * Swing slider UI that hands painting and preferred size to a skin-provided SkinSliderUI and
 * replaces Basic's mouse handling with a drag-only track listener. installUI removes every mouse
 * listener except the DragTrackListener from createTrackListener. It also registers a UI property
 * listener that reinstalls a fresh SkinnedSliderUI when another UI is set. Pressing the track
 * jumps the value to the click point, dragging moves the thumb clamped to the track, and releasing
 * ends value adjustment.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceSlider;
import com.qnext.skin.SkinSliderUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A <code>ComponentUI</code> for rendering <code>Slider</code>'s using
 * a skinned Look and Feel
 */
public class SkinnedSliderUI extends BasicSliderUI {

  /**
   * The skin renderer, handed on to any replacement UI that the property listener creates.
   */
  private SkinSliderUI skinUi;
  /**
   * Created once per UI instance; it stays null until the first installUI.
   */
  private PropertyChangeListener propertyChangeListener;

  /**
   * The constructor
   */
  public SkinnedSliderUI(InstanceSlider slider, SkinSliderUI skinUi) {
    super(slider);
    this.skinUi = skinUi;
  }

  protected void scrollDueToClickInTrack(int direction) {
    // a click in the slider track does not scroll; only dragging
    // in the track is allowed.
  }

  /**
   * Paints the thumb
   *
   * @param g The graphics object to paint with
   */
  public void paintThumb(Graphics g) {
    skinUi.paintThumb(g);
  }

  /**
   * Paints the slider track
   *
   * @param g the graphics object to paint with
   */
  public void paintTrack(Graphics g) {
    skinUi.paintTrack(g);
  }

  /**
   * Gets the preferred size of the slider
   *
   * @param component The component to use
   * @return the preferred size of the slider
   */
  public Dimension getPreferredSize(JComponent component) {
    return skinUi.getPreferredSize(component);
  }

  public void installUI(JComponent jc) {
    // super.installUI runs first because it installs the listeners, including the track listener,
    // that the loop below filters.
    super.installUI(jc);
    skinUi.installUI(jc);
    jc.setOpaque(false);

    /**
     * Remove every mouse listener except our custom track listener, which prevents skipping/scrolling.
     * Also keep a property change listener on the slider to ensure that if someone changes the UI, we replace this
     * again.
     */
    MouseListener listeners[] = slider.getMouseListeners();
    for (int i = 0; i < listeners.length; i++) {
      // Every other mouse listener on the slider is removed, so only the drag track listener
      // reacts to presses.
      if (false == listeners[i] instanceof DragTrackListener) {
        slider.removeMouseListener(listeners[i]);
      }
    }
    if (null == propertyChangeListener) {
      final InstanceSlider instanceSlider = (InstanceSlider) slider;

      propertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          // The check on the new value stops recursion, because setUI below fires this event again
          // with a SkinnedSliderUI, which is ignored. Removing this listener first keeps old
          // listeners from piling up, since the new UI registers its own in installUI.
          if (false == e.getNewValue() instanceof SkinnedSliderUI) {
            instanceSlider.removePropertyChangeListener("UI", propertyChangeListener);
            instanceSlider.setUI(new SkinnedSliderUI(instanceSlider, skinUi));
          }
        }
      };
      instanceSlider.addPropertyChangeListener("UI", propertyChangeListener);
    }
  }

  public boolean isDragging() {
    // The cast holds because createTrackListener always returns a DragTrackListener.
    DragTrackListener dragListener = (DragTrackListener) trackListener;
    return dragListener.dragging;
  }

  public class DragTrackListener extends BasicSliderUI.TrackListener {
    private boolean dragging = false;

      /**
       * This runs even when the slider is disabled, so a drag always ends on release.
       */
      public void mouseReleased(MouseEvent e) {
          dragging = false;
          slider.setValueIsAdjusting(false);
      }

      public void mousePressed(MouseEvent e) {
          if (!slider.isEnabled()) {
              return;
          }
          currentMouseX = e.getX();
          currentMouseY = e.getY();
          if (slider.isRequestFocusEnabled()) {
              slider.requestFocus();
          }
        dragging = true;
        // A press outside the thumb sets the value straight from the mouse position instead of
        // scrolling step by step.
        if (false == thumbRect.contains(currentMouseX, currentMouseY)) {
          int newVal = (slider.getOrientation() == SwingConstants.VERTICAL)
              ? valueForYPosition(currentMouseY) : valueForXPosition(currentMouseX);
          slider.setValue(newVal);
        }

        // offset is the distance from the press point to the thumb's top or left edge;
        // mouseDragged subtracts it so the thumb keeps the same grab point.
        switch (slider.getOrientation()) {
            case SwingConstants.VERTICAL:
                offset = currentMouseY - thumbRect.y;
                break;

            case SwingConstants.HORIZONTAL:
                offset = currentMouseX - thumbRect.x;
                break;
        }

          slider.setValueIsAdjusting(true);
      }

      /**
       * Turns off Basic's repeated scrolling while the track is held.
       */
      public boolean shouldScroll(int direction) {
          return false;
      }

      public void mouseDragged(MouseEvent e) {
          int thumbMiddle;

          if (!slider.isEnabled()) {
              return;
          }

          currentMouseX = e.getX();
          currentMouseY = e.getY();

        if (false == dragging) {
          return;
        }

        slider.setValueIsAdjusting(true);

          switch (slider.getOrientation()) {
              case SwingConstants.VERTICAL: {
                  int halfThumbHeight = thumbRect.height / 2;
                  int thumbTop = e.getY() - offset;
                  int trackTop = trackRect.y;
                  int trackBottom = trackRect.y + (trackRect.height - 1);
                  int vMax = yPositionForValue(slider.getMaximum() - slider.getExtent());

                  // Unless inverted, a vertical slider has its maximum at the top, so vMax, the
                  // position of maximum minus extent, replaces that end of the track.
                  if (drawInverted()) {
                      trackBottom = vMax;
                  } else {
                      trackTop = vMax;
                  }
                  thumbTop = Math.max(thumbTop, trackTop - halfThumbHeight);
                  thumbTop = Math.min(thumbTop, trackBottom - halfThumbHeight);

                  setThumbLocation(thumbRect.x, thumbTop);

                  thumbMiddle = thumbTop + halfThumbHeight;
                  slider.setValue(valueForYPosition(thumbMiddle));
                  break;
              }
              case SwingConstants.HORIZONTAL: {
                  int halfThumbWidth = thumbRect.width / 2;
                  int thumbLeft = e.getX() - offset;
                  int trackLeft = trackRect.x;
                  int trackRight = trackRect.x + (trackRect.width - 1);
                  int hMax = xPositionForValue(slider.getMaximum() - slider.getExtent());

                  if (drawInverted()) {
                      trackLeft = hMax;
                  } else {
                      trackRight = hMax;
                  }
                  // Keeps the thumb's middle between the track start and hMax. Example: thumb
                  // width 10, mouse x 300 and offset 3 give thumbLeft 297; with hMax 219 this is
                  // cut to 214, the middle becomes 219, and the value becomes maximum minus
                  // extent.
                  thumbLeft = Math.max(thumbLeft, trackLeft - halfThumbWidth);
                  thumbLeft = Math.min(thumbLeft, trackRight - halfThumbWidth);

                  setThumbLocation(thumbLeft, thumbRect.y);

                  thumbMiddle = thumbLeft + halfThumbWidth;
                  slider.setValue(valueForXPosition(thumbMiddle));
                  break;
              }
              default:
                  return;
          }
      }

      /**
       * Left empty, so moving the mouse with no button held does nothing.
       */
      public void mouseMoved(MouseEvent e) {
      }
  }

    protected BasicSliderUI.TrackListener createTrackListener(JSlider s) {
        return new DragTrackListener();
    }

}
