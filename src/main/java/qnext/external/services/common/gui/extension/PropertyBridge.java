package qnext.external.services.common.gui.extension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Repaints a group of components when a property of any of them changes, so that what is painted
 * over them follows the property source.
 */
public class PropertyBridge implements PropertyChangeListener {
	private final PropertySource source;
	private final List<JComponent> components = new ArrayList<JComponent>();

	public PropertyBridge(PropertySource source) {
		this.source = source;
	}

	public void addComponent(JComponent component) {
		components.add(component);
	}

	public void initialize() {
		repaintAll();
	}

	public void propertyChange(PropertyChangeEvent event) {
		repaintAll();
	}

	private void repaintAll() {
		for (JComponent component : components) {
			component.repaint();
		}
	}
}
