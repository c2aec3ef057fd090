// Stand-in for the host's analyzer factory: an Analyzer drawn by the given panel.
package com.qnext.media.audio.visualizer;

import qnext.services.api.SkinAPI;

public class FactoryAnalyzer {
	public static Analyzer createSpectrumAnalyzer(SkinAPI skin, AnalyzerPanel panel) {
		Analyzer analyzer = new Analyzer(panel);
		panel.setAnalyzer(analyzer);
		return analyzer;
	}
}
