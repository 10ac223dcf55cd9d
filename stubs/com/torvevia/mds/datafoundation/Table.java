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
	private transient DataFoundation dataFoundation;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQualifier() { return qualifier; }
	public void setQualifier(String qualifier) { this.qualifier = qualifier; }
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

	/** The data foundation that holds this table, null when unlinked. */
	public DataFoundation getDataFoundation() { return dataFoundation; }

	/** Links this table to its data foundation and its columns to it. */
	public void linkTo(DataFoundation dataFoundation) {
		this.dataFoundation = dataFoundation;
		for (Column column : getColumns()) column.linkTo(this);
	}
}
