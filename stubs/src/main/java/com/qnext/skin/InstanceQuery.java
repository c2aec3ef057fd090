// Stand-in for the host skin's component query: what a skinned widget says of its skin definition.
package com.qnext.skin;

public interface InstanceQuery {
	FrameComponent getFrameComponent();

	ComponentBounds getComponentBounds();
}
