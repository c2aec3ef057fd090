// Stand-in for the host skin's text pane: a plain javax.swing.JEditorPane.
package com.qnext.skin;

public class InstanceTextPane extends javax.swing.JEditorPane {
}
