package com.torvevia.sets.services.sql;

import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.table.DataType;

/**
 * ANSI SQL, for any database without a syntax of its own (H2 among them): typed timestamp literals, CREATE TABLE ... AS
 * SELECT, ALTER TABLE ... RENAME TO, no SELECT ... INTO a new table.
 */
public class GenericSyntax implements ISyntax {

	/**
	 * The date and time in full, "yyyy-MM-dd HH:mm:ss"; a date alone gets midnight.
	 */
	protected static String fullDateTime(String dateTime) {
		String value = dateTime.trim();
		return value.length() == 10 ? value + " 00:00:00" : value;
	}

	public String getDateConstant(String dateTime) {
		return "TIMESTAMP '" + fullDateTime(dateTime) + "'";
	}

	public String getTransactionStartParamter() {
		return "";
	}

	public String getCastToNumber() {
		return " * 1";
	}

	public String getTempTablePrefix() {
		return "";
	}

	public String getTempTableCreateIndex(String tempTable) {
		return "CREATE INDEX " + MTSQLHelper.getTableName("IX", tempTable) + " ON " + tempTable + " (id)";
	}

	public boolean isSupportSelectInToStatement() {
		return false;
	}

	public boolean isSupportCreatTableFromSelect() {
		return true;
	}

	public String getColumnType(DataType type) {
		switch (type) {
		case NUMERIC:
			return "DECIMAL(38,0)";
		case DATE:
			return "TIMESTAMP";
		default:
			return "VARCHAR(255)";
		}
	}

	public String getCreateTableFromSelect(String table, String select) {
		return "CREATE TABLE " + table + " AS " + select;
	}

	public String getRenameTable(String oldName, String newName) {
		return "ALTER TABLE " + oldName + " RENAME TO " + newName;
	}
}
