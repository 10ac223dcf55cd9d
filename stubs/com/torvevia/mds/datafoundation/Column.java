/* Stand-in for the semantic layer's data foundation column: name and data type; it knows its table once linked. */

package com.torvevia.mds.datafoundation;

import com.torvevia.mds.universe.business.DataType;

public class Column {
	private String name;
	private DataType dataType;
	private transient Table table;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public DataType getDataType() { return dataType; }
	public void setDataType(DataType dataType) { this.dataType = dataType; }

	/** The table of this column, null when unlinked. */
	public Table getTable() { return table; }

	/** Links this column to its table (done by the data foundation's relink). */
	public void linkTo(Table table) { this.table = table; }
}
