/* Stand-in for the DSL data table row: one value per column. */
package com.torvevia.dsl.services.data.datatable;

public interface DataRow {
	Object getValue(int column);
}
