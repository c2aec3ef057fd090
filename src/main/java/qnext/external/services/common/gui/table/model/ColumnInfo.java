package qnext.external.services.common.gui.table.model;

/**
 * A column of a table model: its name and the class of its values.
 */
public class ColumnInfo {
	private final String name;
	private final Class valueClass;

	public ColumnInfo(String name, Class valueClass) {
		this.name = name;
		this.valueClass = valueClass;
	}

	public String getName() {
		return name;
	}

	public Class getValueClass() {
		return valueClass;
	}
}
