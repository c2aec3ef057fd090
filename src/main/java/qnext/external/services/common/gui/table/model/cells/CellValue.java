package qnext.external.services.common.gui.table.model.cells;

/**
 * The value of a title cell: the text and the track number; shown as the text.
 */
public class CellValue {
	private int trackNumber;
	private String text;

	public CellValue() {
		this(0, null);
	}

	public CellValue(int trackNumber, String text) {
		this.trackNumber = trackNumber;
		this.text = text;
	}

	public CellValue(CellValue copy) {
		this(copy.trackNumber, copy.text);
	}

	public String getText() {
		return text;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	@Override
	public String toString() {
		return null == text ? "" : text;
	}
}
