// Stand-in for the host skin's label frame data.
package com.qnext.skin;

public class FrameLabel extends FrameComponent {
}
