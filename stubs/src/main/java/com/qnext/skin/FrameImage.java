// Stand-in for the host skin's image frame data: how the image is tiled.
package com.qnext.skin;

public class FrameImage extends FrameComponent {
	/** Whether the image is repeated across the component. */
	public static class TileSet {
		private boolean tileX;

		public boolean isTileX() {
			return tileX;
		}

		public void setTileX(boolean tileX) {
			this.tileX = tileX;
		}
	}

	private final TileSet tileSet = new TileSet();

	public TileSet getTileSet() {
		return tileSet;
	}
}
