// Stand-in for the host skin's application callback: the application side of a skin template.
package com.qnext.skin;

public interface ApplicationCallback {
}
