/* Stand-in for the semantic layer's data foundation table: identifier, name as SQL expressions write it, qualifier
   (catalog) and owner (schema) of the database table, and its columns. */

package com.torvevia.mds.datafoundation;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private String identifier;
	private String name;
	private String qualifier;
	private String owner;
	private List<Column> columns;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQualifier() { return qualifier; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }

	public List<Column> getColumns() {
		if (columns == null) columns = new ArrayList<>();
		return columns;
	}

	public void setColumns(List<Column> columns) { this.columns = columns; }

	/** The column of this name (case-insensitive), null when there is none. */
	public Column getColumn(String name) {
		for (Column column : getColumns())
			if (column.getName() != null && column.getName().equalsIgnoreCase(name)) return column;
		return null;
	}

	/** Links this table's columns to it. */
	public void linkTo(DataFoundation dataFoundation) {
		for (Column column : getColumns()) column.linkTo(this);
	}
}
