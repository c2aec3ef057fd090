// Stand-in for the host skin's table template.
package com.qnext.skin;

public class ComponentTable extends ComponentTemplate {
	public ComponentTable(ComponentAttributes attributes) {
		super(attributes);
	}
}
