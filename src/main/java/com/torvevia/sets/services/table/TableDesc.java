package com.torvevia.sets.services.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a table that the sets services create: its name and columns.
 */
public class TableDesc {
	private final String name;
	private final List<Column> columns = new ArrayList<Column>();

	public TableDesc(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The columns, in any order; getColIndex orders them in the table.
	 */
	public List<Column> getColumns() {
		return columns;
	}
}
