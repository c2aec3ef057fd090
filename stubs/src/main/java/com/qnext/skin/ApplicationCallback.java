// Stand-in for the host skin's application callback: the application side of a skin template, to
// which the skin passes the action path of a widget the user acts on.
package com.qnext.skin;

public interface ApplicationCallback {
	void perform(String actionPath, InstanceQuery source);
}
