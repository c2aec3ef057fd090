// Stand-in for the host skin's slider painter: a plain track and thumb at the slider's value.
package com.qnext.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSlider;

public class SkinSliderUI {
	private final JSlider slider;

	public SkinSliderUI(JSlider slider) {
		this.slider = slider;
	}

	public void installUI(JComponent c) {
	}

	public void paintTrack(Graphics g) {
		g.setColor(Color.GRAY);
		g.fillRect(4, slider.getHeight() / 2 - 2, slider.getWidth() - 8, 4);
	}

	public void paintThumb(Graphics g) {
		int range = Math.max(1, slider.getMaximum() - slider.getMinimum());
		int x = 4 + (slider.getWidth() - 8) * (slider.getValue() - slider.getMinimum()) / range;
		g.setColor(Color.DARK_GRAY);
		g.fillRect(x - 3, 2, 6, slider.getHeight() - 4);
	}

	public Dimension getPreferredSize(JComponent c) {
		return new Dimension(120, 16);
	}
}
