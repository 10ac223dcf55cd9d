package com.torvevia.sets.services.table;

/**
 * A column of a table that the sets services create.
 */
public class Column {
	private final String name;
	private DataType type = DataType.STRING;
	private boolean isNull = true;
	private int colIndex;
	private String defaultValue;

	public Column(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	public void setType(DataType type) {
		this.type = type;
	}

	/**
	 * Whether the column accepts NULL.
	 */
	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	/**
	 * Position of the column in the table, from 1.
	 */
	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * SQL expression of the column's default, or null for none.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
