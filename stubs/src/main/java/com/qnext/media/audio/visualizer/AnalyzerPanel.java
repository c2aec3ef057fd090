// Stand-in for the host's analyzer drawing component: fills its area and draws the analyzer's level
// as a bar while the display mode is not OFF.
package com.qnext.media.audio.visualizer;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

public class AnalyzerPanel extends JComponent {
	private volatile Analyzer analyzer;

	public AnalyzerPanel(JComponent area, SkinAPI skin) {
		area.setLayout(new BorderLayout());
		area.add(this, BorderLayout.CENTER);
	}

	void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
		repaint();
	}

	void release(Analyzer old) {
		if (old == analyzer) {
			setAnalyzer(null);
		}
	}

	protected void paintComponent(Graphics g) {
		Analyzer a = analyzer;
		if (null == a) {
			return;
		}
		int width = Math.round(a.getLevel() * getWidth());
		g.setColor(getForeground());
		g.fillRect(0, getHeight() / 4, width, getHeight() / 2);
	}
}
