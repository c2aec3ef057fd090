package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Keeps skin components in an ordered list: position i in components matches componentIds[i] and
 * bit i of setEnabledStates, so both lists must change together.
 */
public abstract class ComponentGroup {
  protected SkinForm owner;
  protected SkinAPI skinApi;
  protected final Vector components = new Vector();
  protected String[] componentIds;
  private static final boolean DEBUG_FLAG = false;
  boolean useSkinState;
  protected SkinFrame skinFrame;

  protected ComponentGroup() {
  }

  protected ComponentGroup(SkinForm owner, String[] componentIds,
      boolean useSkinState) {
    this.owner = owner;
    skinApi = owner.getSkinApi();
    this.useSkinState = useSkinState;
    this.componentIds = componentIds;
    skinFrame = owner.getSkinFrame();
  }

  /**
   * With no owner, lookups go straight to the frame's content pane, and enabled state is always
   * set on the components themselves.
   */
  protected ComponentGroup(SkinFrame skinFrame, String[] componentIds) {
    this.owner = null;
    this.skinApi = null;
    this.useSkinState = false;
    this.componentIds = componentIds;
    this.skinFrame = skinFrame;
  }

  protected int getComponentCount() {
    return componentIds.length;
  }

  protected String getComponentId(int index) {
    return componentIds[index];
  }

  protected ActionListener getActionListener(int index) {
    return null;
  }

  protected void addComponents(int index, Vector componentIds,
      Vector actionListeners) {
    insertComponents(index, componentIds, actionListeners);
  }

  /**
   * This method inserts the component associated with the specified id at the
   * requested position; the components from that position on keep their
   * ordering but move down by one.
   *
   * @param index what position to insert the new component at. It must be greater
   *              than 0 and not past the end of the list.
   * @param id    the id for the component in the skin file.
   * @param l     the action listener to be triggered when the button for the component is pressed.
   *              (if the component is not a button, this should be null)
   * @throws IllegalArgumentException if the position is invalid.
   * @throws IllegalStateException    if the id cannot be found within the skin.
   */
  protected final void addComponent(int index, String id, ActionListener l) {
    int componentCount = components.size();
    // The index must be between 1 and the current size, and index plus size must stay below 32.
    // With 20 components, index 12 is rejected because 12 + 20 = 32.
    if (index <= 0 || index > componentCount
        || index + componentCount >= 32) {
      throw new IllegalArgumentException("Invalid position: " + index);
    }
    // The component goes in before its id, so a failed lookup throws before componentIds grows and
    // the two lists keep the same length.
    insertComponent(index, id, l);
    insertComponentId(index, id);
  }

  private final void checkComponentArgs(int position, int count,
      int actionListenerCount) {
    // The size limit is checked first, so an empty id list at a high position reports the limit
    // instead of the empty list. A null or empty listener list means no listeners.
    if (position + count + components.size() >= 32) {
      throw new IllegalArgumentException("Support max 32 components");
    } else if (count <= 0) {
      throw new IllegalStateException("Empty list with ID's");
    } else if (position < 0) {
      throw new IllegalArgumentException("Invalid position: " + position);
    } else if (0 < actionListenerCount && count != actionListenerCount) {
      throw new IllegalArgumentException(
          "Size of Lists "
              + "ID's and action listeners should be the same");
    }
  }

  /**
   * This method adds the component for every id specified for this ComponentGroup instance during
   * construction, together with the ActionListener returned by getActionListener for its position.
   *
   * @throws java.lang.IllegalStateException if the component associated with
   *                                         the id could not be found.
   */
  protected final void addAllComponents() {
    // Only components are added here, because the ids already sit in componentIds. Inserting at i
    // assumes components starts empty.
    for (int i = 0; i < getComponentCount(); i++) {
      insertComponent(i, getComponentId(i), getActionListener(i));
    }
  }

  private final void insertComponent(int position, String id, ActionListener l) {
    JComponent jComponent = findComponentByName(id);
    if (null == jComponent) {
      throw new IllegalStateException("Cannot find component: " + id);
    }
    components.add(position, jComponent);
    // Listeners given for components that are not buttons are dropped.
    if (jComponent instanceof AbstractButton && null != l) {
      ((AbstractButton) jComponent).addActionListener(l);
    }
  }

  private final void insertComponents(int position, Vector componentIds,
      Vector actionListeners) {
    checkComponentArgs(position, componentIds.size(),
        null == actionListeners ? 0 : actionListeners.size());
    for (int i = 0; i < componentIds.size(); i++) {
      insertComponent(position + i, (String) componentIds.get(i),
          null == actionListeners ? null : (ActionListener) actionListeners
              .get(i));
      insertComponentId(position + i, (String) componentIds.get(i));
    }
  }

  private void insertComponentId(int position, String id) {
    // Null ids count as empty, and a position past the end is clamped so the id is appended. For
    // ids {a,b}, position 1 and id x, the result is {a,x,b}.
    int count = null == componentIds ? 0 : componentIds.length;
    int at = Math.min(position, count);
    String[] ids = new String[count + 1];
    if (count > 0) {
      System.arraycopy(componentIds, 0, ids, 0, at);
      System.arraycopy(componentIds, at, ids, at + 1, count - at);
    }
    ids[at] = id;
    this.componentIds = ids;
  }

  protected JComponent findComponentByName(String id) {
    if (owner != null) {
      return (JComponent) owner.findComponent2(id);
    } else {
      return (JComponent) skinFrame.getSkinContentPane().findComponent(id);
    }
  }

  /**
   * This method sets the enabled state for all the components:
   * for each of the components whose bit is set in the parameter, the
   * corresponding component will be enabled.
   *
   * @param enabledBits int where bit i corresponds to the i-th component
   *                    of the ComponentGroup.
   */
  public void setEnabledStates(int enabledBits) {
    // Being off the event thread is only logged. The update still runs.
    if (false == SwingUtilities.isEventDispatchThread()) {
      DebugLog.log("NO Event Dispatch Thread", DebugLog.Level.TRACE, true);
    }
    // Only the first 32 components can be addressed because the bit shifts out of the int. For
    // example, 5 (binary 101) enables components 0 and 2 and disables 1.
    int currentBit = 1;
    boolean currentEnabledState;
    for (int i = 0; i < components.size(); i++) {
      currentEnabledState = (0 != (currentBit & enabledBits));
      if (useSkinState) {
        String cId = componentIds[i];
        // In skin-state mode the skin gets "id=true" or "id=false" and setEnabled is not called.
        skinApi.getSkin()
            .performStateAction(skinFrame, cId + "=" + currentEnabledState);
      } else {
        ((JComponent) components.get(i)).setEnabled(currentEnabledState);
      }
      currentBit <<= 1;
    }
  }

  /**
   * Returns the JComponent which was associated with the componentId.
   * If the component has not been added to the component group using one of
   * the <CODE>addComponent</CODE> methods, this method will return <CODE>null</CODE>
   * even though it might exist in the container.
   *
   * @param componentId String
   * @return JComponent
   */
  protected JComponent getComponent(String componentId)
      throws IllegalStateException {
    // Sizes differ when ids were given at construction but addAllComponents has not run yet.
    if (components.size() != componentIds.length) {
      throw new IllegalStateException(
          "Components are not loadeded properly");
    }
    JComponent jComponent;
    for (int i = 0; i < components.size(); i++) {
      jComponent = (JComponent) components.get(i);
      // With duplicate ids, the first match wins.
      if (componentId.equals(componentIds[i])) {
        return jComponent;
      }
    }
    return null;
  }
}
