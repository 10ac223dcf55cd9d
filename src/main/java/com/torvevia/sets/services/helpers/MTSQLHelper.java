package com.torvevia.sets.services.helpers;

import com.torvevia.sets.rebuildservice.query.SetDetailTableHandler;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.table.Column;
import com.torvevia.sets.services.table.DataType;
import com.torvevia.sets.services.table.TableDesc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The SQL scripts of the membership tables, temporary tables and system tables of a set container. Each method returns
 * the script text that its caller runs or queues.
 */
public final class MTSQLHelper {

	/**
	 * Longest table name written: the shortest limit of the supported databases (Oracle).
	 */
	public static final int MAX_TABLE_NAME_LENGTH = 30;

	private MTSQLHelper() {
	}

	/**
	 * CREATE TABLE of a subject's membership table: set_uuid, id, sdate (default now) and edate (default the infinity
	 * date), so rows written without dates are current members.
	 */
	public static String getMembershipTableScript(ISyntax syntax, String tableName, DataType idType) {
		TableDesc table = new TableDesc(tableName);
		addColumn(table, SetDetailTableHandler.SET_UUID, DataType.STRING, false, null);
		addColumn(table, SetDetailTableHandler.ID, idType, true, null);
		addColumn(table, SetDetailTableHandler.SDATE, DataType.DATE, true, "CURRENT_TIMESTAMP");
		addColumn(table, SetDetailTableHandler.EDATE, DataType.DATE, false, syntax.getDateConstant(SetDetailTableHandler.INFINITY_DATE));
		return generateTableScript(syntax, table);
	}

	/**
	 * CREATE TABLE of a temporary table with a single id column.
	 */
	public static String createSingleIDTempTable(ISyntax syntax, String tableName, DataType idType) {
		TableDesc table = new TableDesc(tableName);
		addColumn(table, SetDetailTableHandler.ID, idType, false, null);
		return generateTableScript(syntax, table);
	}

	/**
	 * CREATE TABLE of the described table, its columns in colIndex order.
	 */
	public static String generateTableScript(ISyntax syntax, TableDesc table) {
		List<Column> columns = new ArrayList<Column>(table.getColumns());
		columns.sort(Comparator.comparingInt(Column::getColIndex));
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			sql.append(i == 0 ? " " : ", ").append(column.getName()).append(' ').append(syntax.getColumnType(column.getType()));
			if (column.getDefaultValue() != null) {
				sql.append(" DEFAULT ").append(column.getDefaultValue());
			}
			if (!column.isNull()) {
				sql.append(" NOT NULL");
			}
		}
		return sql.append(" )").toString();
	}

	public static String createTableFromSelect(String tableName, String select, ISyntax syntax) {
		return syntax.getCreateTableFromSelect(tableName, select);
	}

	public static String insertIntoTableWithSelect(String tableName, String select) {
		return "INSERT INTO " + tableName + "\n" + select;
	}

	public static String dropTableScript(String tableName) {
		return "DROP TABLE " + tableName;
	}

	public static String renameM13NTable(ISyntax syntax, String oldTableName, String newTableName) {
		return syntax.getRenameTable(oldTableName, newTableName);
	}

	/**
	 * DELETE of the rows of one set. The script is queued as text, so the identifier is written as a quoted literal.
	 */
	public static String deleteFromTableWithIdentifierScript(String tableName, String column, String identifier) {
		return "DELETE FROM " + tableName + " WHERE " + column + " = " + literal(identifier);
	}

	/**
	 * SELECT COUNT(*) of the current members of one set (edate at the infinity date).
	 */
	public static String selectCountStarFromTableWithIdAndEdateScript(String tableName, String column, String identifier, ISyntax syntax) {
		return "SELECT COUNT(*) FROM " + tableName + " WHERE " + column + " = " + literal(identifier) + " AND " + SetDetailTableHandler.EDATE
				+ " = " + syntax.getDateConstant(SetDetailTableHandler.INFINITY_DATE);
	}

	/**
	 * A table name made of the prefix and the part, letters, digits and underscores only, at most MAX_TABLE_NAME_LENGTH
	 * long: a longer one keeps the head of the part and ends with a hash of the whole part, so different parts keep
	 * different names.
	 */
	public static String getTableName(String prefix, String part) {
		String name = (prefix + part).replaceAll("[^A-Za-z0-9_]", "_");
		if (name.length() <= MAX_TABLE_NAME_LENGTH) {
			return name;
		}
		String hash = String.format("%08X", part.hashCode());
		return name.substring(0, MAX_TABLE_NAME_LENGTH - hash.length() - 1) + "_" + hash;
	}

	/**
	 * Whether the database of the helper holds the table, looked up in the JDBC metadata as written, in upper and in
	 * lower case.
	 * 
	 * @throws IllegalStateException when the database cannot be read
	 */
	public static boolean isTablePresent(SetServicesHelper helper, String tableName) {
		try (Connection connection = helper.getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
				try (ResultSet tables = metaData.getTables(null, null, name, null)) {
					if (tables.next()) {
						return true;
					}
				}
			}
			return false;
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot read the tables of the database: " + e.getMessage(), e);
		}
	}

	/**
	 * Basic type of a data type of the universe: dates with or without time become DATE, yes/no values STRING; no
	 * type is taken as NUMERIC, like a subject key without columns.
	 */
	public static DataType convertBODataTypeToBasic(com.torvevia.mds.universe.business.DataType boDataType) {
		if (boDataType == null) {
			return DataType.NUMERIC;
		}
		switch (boDataType) {
		case NUMERIC:
			return DataType.NUMERIC;
		case DATE:
		case DATE_TIME:
			return DataType.DATE;
		default:
			return DataType.STRING;
		}
	}

	private static void addColumn(TableDesc table, String name, DataType type, boolean nullable, String defaultValue) {
		Column column = new Column(name);
		column.setType(type);
		column.setNull(nullable);
		column.setDefaultValue(defaultValue);
		column.setColIndex(table.getColumns().size() + 1);
		table.getColumns().add(column);
	}

	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
}
