/* Stand-in for the semantic layer's relational data foundation: tables with columns, joins between them, and the
   data source of the database. */

package com.torvevia.mds.datafoundation;

import java.util.ArrayList;
import java.util.List;

public class DataFoundation {
	private List<Table> tables;
	private List<Join> joins;
	private DataSource dataSource;

	public List<Table> getTables() {
		if (tables == null) tables = new ArrayList<>();
		return tables;
	}

	public void setTables(List<Table> tables) { this.tables = tables; }

	public List<Join> getJoins() {
		if (joins == null) joins = new ArrayList<>();
		return joins;
	}

	public void setJoins(List<Join> joins) { this.joins = joins; }
	public DataSource getDataSource() { return dataSource; }
	public void setDataSource(DataSource dataSource) { this.dataSource = dataSource; }

	/** The table of this name (case-insensitive), null when there is none. */
	public Table getTable(String name) {
		for (Table table : getTables())
			if (table.getName() != null && table.getName().equalsIgnoreCase(name)) return table;
		return null;
	}

	/** Links each table to this data foundation and each column to its table. */
	public void relink() {
		for (Table table : getTables()) table.linkTo(this);
	}
}
