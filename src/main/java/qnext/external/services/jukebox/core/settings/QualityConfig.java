package qnext.external.services.jukebox.core.settings;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.jukebox.engine.media.QualityLevel;

/**
 * The qualities the jukebox streams its tracks in: by default the file itself (FULL).
 */
public class QualityConfig {

	private List qualities = new ArrayList();

	public QualityConfig() {
		qualities.add(QualityLevel.FULL);
	}

	/**
	 * The QualityLevels offered.
	 */
	public List getQualities() { return qualities; }

	public void setQualities(List qualities) { this.qualities = qualities; }
}
