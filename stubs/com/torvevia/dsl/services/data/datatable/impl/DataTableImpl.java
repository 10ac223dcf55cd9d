/* Stand-in for the DSL data table: columns and rows add themselves when created on the table. */
package com.torvevia.dsl.services.data.datatable.impl;

import java.util.ArrayList;
import java.util.List;

import com.torvevia.dsl.services.data.datatable.DataRow;
import com.torvevia.dsl.services.data.datatable.DataTable;

public class DataTableImpl implements DataTable {
	private final List<DataColumnValue> columns = new ArrayList<>();
	private final List<DataRow> rows = new ArrayList<>();

	public List<DataColumnValue> getColumns() {
		return columns;
	}

	public List<DataRow> getRows() {
		return rows;
	}
}
