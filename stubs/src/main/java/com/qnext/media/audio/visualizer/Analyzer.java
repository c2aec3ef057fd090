// Stand-in for the host's spectrum analyzer: no spectrum or scope, it keeps the display mode (the
// default; no stored mode is read) and the peak level of the last PCM buffer for AnalyzerPanel's bar.
package com.qnext.media.audio.visualizer;

import qnext.services.api.BaseAPI;

public class Analyzer {
	public enum DisplayMode {
		OFF, SPECTRUM, SCOPE
	}

	public static final DisplayMode DEFAULT_DISPLAY_MODE = DisplayMode.SPECTRUM;

	private final AnalyzerPanel panel;
	private volatile DisplayMode mode = DEFAULT_DISPLAY_MODE;
	private volatile boolean bigEndian;
	private volatile float level;

	Analyzer(AnalyzerPanel panel) {
		this.panel = panel;
	}

	public void setupDSP(IAudioDataLine line) {
		bigEndian = line.getFormat().isBigEndian();
	}

	public void startDSP() {
	}

	/** Keeps the peak of a buffer of 16-bit PCM, 0..1. */
	public void writeDSP(byte[] pcm) {
		int high = bigEndian ? 0 : 1;
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((pcm[i + high] << 8) | (pcm[i + 1 - high] & 0xff)));
		}
		level = Math.min(1f, peak / 32768f);
		panel.repaint();
	}

	float getLevel() {
		return DisplayMode.OFF == mode ? 0f : level;
	}

	public void loadDisplayMode(BaseAPI api) {
	}

	public DisplayMode getDisplayMode() {
		return mode;
	}

	public void setDisplayMode(DisplayMode mode) {
		this.mode = null == mode ? DEFAULT_DISPLAY_MODE : mode;
		panel.repaint();
	}

	public void reinit() {
		level = 0f;
		panel.repaint();
	}

	public void destroy() {
		panel.release(this);
	}
}
