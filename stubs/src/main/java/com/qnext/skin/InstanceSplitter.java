// Stand-in for the host skin's splitter: a plain javax.swing.JSplitPane that knows its skin definition.
// A proportional divider location set before the splitter is on screen with a size is applied when it first is;
// the sides then share a change of size in that proportion.
package com.qnext.skin;

public class InstanceSplitter extends javax.swing.JSplitPane implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();
	private double pendingLocation = -1;

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}

	@Override
	public void setDividerLocation(double proportionalLocation) {
		pendingLocation = isShowing() && 0 < getWidth() ? -1 : proportionalLocation;
		setResizeWeight(proportionalLocation);
		super.setDividerLocation(proportionalLocation);
	}

	@Override
	public void doLayout() {
		if (0 <= pendingLocation && isShowing() && 0 < getWidth()) {
			super.setDividerLocation(pendingLocation);
			pendingLocation = -1;
		}
		super.doLayout();
	}
}
