// Stand-in for the host skin's window: the content panel of a skin frame. It holds the components
// built from skin frames by id and lays out the skin-bounded components by their bounds expressions.
package com.qnext.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SkinWindow extends JPanel {
	private final Map<String, InstanceQuery> components = new LinkedHashMap<String, InstanceQuery>();

	public SkinWindow() {
		super(null);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeComponents();
			}
		});
	}

	/** The skin frame a component is shown in, or null. */
	public static SkinFrame getSkinFrame(Component component) {
		for (Component c = component; null != c; c = c.getParent()) {
			if (c instanceof SkinFrame) {
				return (SkinFrame) c;
			}
		}
		return null;
	}

	public InstanceQuery findComponent(String id) {
		synchronized (components) {
			return components.get(id);
		}
	}

	void register(String id, InstanceQuery component) {
		synchronized (components) {
			components.put(id, component);
		}
	}

	/** Drops the components built into a panel. */
	void unregister(Container panel) {
		synchronized (components) {
			for (Iterator<InstanceQuery> it = components.values().iterator(); it.hasNext();) {
				if (SwingUtilities.isDescendingFrom((Component) it.next(), panel)) {
					it.remove();
				}
			}
		}
	}

	/** The container the content of the window goes into. */
	public Container getContentContainer() {
		return this;
	}

	/** Lays out the skin-bounded components inside a container. */
	public void resizeComponents(Container container, boolean all) {
		resizeComponents();
	}

	/** Lays out the skin-bounded components, those built from frames and those added, by their bounds expressions. */
	public void resizeComponents() {
		layout(this);
		revalidate();
		repaint();
	}

	static void layout(Container parent) {
		for (Component c : parent.getComponents()) {
			Component widget = c instanceof InstanceQuery || !(c instanceof JScrollPane) ? c : ((JScrollPane) c).getViewport().getView();
			if (widget instanceof InstanceQuery && ((InstanceQuery) widget).getFrameComponent().isSkinBounded()) {
				c.setBounds(((InstanceQuery) widget).getComponentBounds().evaluate(parent));
			}
			if (c instanceof Container && !(c instanceof JScrollPane)) {
				layout((Container) c);
			}
		}
	}
}
