/* Stand-in for the DSL data table column: its name and Java type (business name and description are not kept); it adds itself to its table. */
package com.torvevia.dsl.services.data.datatable.impl;

public class DataColumnValue {
	private final String name;
	private final Class<?> type;

	public DataColumnValue(DataTableImpl table, String name, String businessName, Class<?> type, String description) {
		this.name = name;
		this.type = type;
		table.getColumns().add(this);
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
