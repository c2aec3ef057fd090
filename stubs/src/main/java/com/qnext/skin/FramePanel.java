// Stand-in for the host skin's panel frame data.
package com.qnext.skin;

public class FramePanel extends FrameComponent {
}
