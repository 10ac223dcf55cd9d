/* Stand-in for the DSL data table: the columns and rows of a select result. */
package com.torvevia.dsl.services.data.datatable;

import java.util.List;

import com.torvevia.dsl.services.data.datatable.impl.DataColumnValue;

public interface DataTable {
	List<DataColumnValue> getColumns();
	List<DataRow> getRows();
}
