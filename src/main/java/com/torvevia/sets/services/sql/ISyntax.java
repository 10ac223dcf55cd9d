package com.torvevia.sets.services.sql;

import com.torvevia.sets.services.table.DataType;

/**
 * The SQL dialect of a customer database, as the set builds write it.
 */
public interface ISyntax {

	/**
	 * A constant of the date and time given as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
	 */
	String getDateConstant(String dateTime);

	/**
	 * Statement sent first in a build's transaction, or "" for none.
	 */
	String getTransactionStartParamter();

	/**
	 * Text put right after a column to make it a number, or null for none.
	 */
	String getCastToNumber();

	/**
	 * Prefix of the temporary table names.
	 */
	String getTempTablePrefix();

	/**
	 * Statement that indexes the id column of a temporary table, or "" when the database needs none.
	 */
	String getTempTableCreateIndex(String tempTable);

	/**
	 * Whether SELECT ... INTO creates a new table.
	 */
	boolean isSupportSelectInToStatement();

	/**
	 * Whether CREATE TABLE ... AS SELECT creates a table.
	 */
	boolean isSupportCreatTableFromSelect();

	/**
	 * SQL type of a column of the basic type.
	 */
	String getColumnType(DataType type);

	/**
	 * Statement that creates a table with the rows of a select.
	 */
	String getCreateTableFromSelect(String table, String select);

	/**
	 * Statement that renames a table.
	 */
	String getRenameTable(String oldName, String newName);
}
