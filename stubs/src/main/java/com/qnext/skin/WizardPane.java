// Stand-in for the host skin's wizard pane.
package com.qnext.skin;

public interface WizardPane {
}
