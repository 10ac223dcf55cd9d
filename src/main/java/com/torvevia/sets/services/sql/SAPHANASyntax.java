package com.torvevia.sets.services.sql;

import com.torvevia.sets.services.table.DataType;

/**
 * SAP HANA: column tables, DDL kept inside the build's transaction, RENAME TABLE, no index on temporary tables.
 */
public class SAPHANASyntax extends GenericSyntax {

	@Override
	public String getTransactionStartParamter() {
		return "SET TRANSACTION AUTOCOMMIT DDL OFF";
	}

	@Override
	public String getTempTableCreateIndex(String tempTable) {
		return "";
	}

	@Override
	public String getColumnType(DataType type) {
		return type == DataType.STRING ? "NVARCHAR(255)" : super.getColumnType(type);
	}

	@Override
	public String getCreateTableFromSelect(String table, String select) {
		return "CREATE COLUMN TABLE " + table + " AS (" + select + ")";
	}

	@Override
	public String getRenameTable(String oldName, String newName) {
		return "RENAME TABLE " + oldName + " TO " + newName;
	}
}
