// Stand-in for the host skin's component template.
package com.qnext.skin;

public class ComponentTemplate {
	private final ComponentAttributes attributes;

	public ComponentTemplate(ComponentAttributes attributes) {
		this.attributes = attributes;
	}

	public ComponentAttributes getAttributes() {
		return attributes;
	}
}
