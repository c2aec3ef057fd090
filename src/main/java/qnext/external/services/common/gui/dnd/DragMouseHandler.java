package qnext.external.services.common.gui.dnd;

import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Starts a drag and drop from a component when the mouse is dragged from a press beyond the drag
 * threshold, through the component's transfer handler, and tells its action listeners.
 */
public class DragMouseHandler implements MouseListener, MouseMotionListener {
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private MouseEvent press;

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/** A drag of the first button far enough from where it was pressed. */
	protected boolean isDragGesture(MouseEvent event) {
		if (null == press || false == SwingUtilities.isLeftMouseButton(event)) {
			return false;
		}
		int threshold = DragSource.getDragThreshold();
		return Math.abs(event.getX() - press.getX()) > threshold || Math.abs(event.getY() - press.getY()) > threshold;
	}

	public void mousePressed(MouseEvent event) {
		press = event;
	}

	public void mouseReleased(MouseEvent event) {
		press = null;
	}

	public void mouseDragged(MouseEvent event) {
		if (isDragGesture(event) && event.getComponent() instanceof JComponent) {
			JComponent component = (JComponent) event.getComponent();
			TransferHandler handler = component.getTransferHandler();
			if (null != handler) {
				handler.exportAsDrag(component, press, TransferHandler.MOVE);
			}
			for (ActionListener listener : listeners) {
				listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "drag"));
			}
			press = null;
		}
	}

	public void mouseMoved(MouseEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}
}
