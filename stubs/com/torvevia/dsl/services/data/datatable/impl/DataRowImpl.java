/* Stand-in for the DSL data table row: one value per column of its table; it adds itself to the table. */
package com.torvevia.dsl.services.data.datatable.impl;

import com.torvevia.dsl.services.data.datatable.DataRow;

public class DataRowImpl implements DataRow {
	private final Object[] values;

	public DataRowImpl(DataTableImpl table) {
		values = new Object[table.getColumns().size()];
		table.getRows().add(this);
	}

	public void setValue(int column, Object value) {
		values[column] = value;
	}

	public Object getValue(int column) {
		return values[column];
	}
}
