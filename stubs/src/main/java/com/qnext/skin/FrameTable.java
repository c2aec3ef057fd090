// Stand-in for the host skin's table frame data.
package com.qnext.skin;

public class FrameTable extends FrameComponent {
}
