/* Stand-in for the DSL data table column: its Java type (name, business name and description are not kept); it adds itself to its table. */
package com.torvevia.dsl.services.data.datatable.impl;

public class DataColumnValue {
	private final Class<?> type;

	public DataColumnValue(DataTableImpl table, String name, String businessName, Class<?> type, String description) {
		this.type = type;
		table.getColumns().add(this);
	}

	public Class<?> getType() {
		return type;
	}
}
