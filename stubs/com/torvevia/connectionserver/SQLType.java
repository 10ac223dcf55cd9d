/* Stand-in for the connection server's SQL type families; a JDBC column type maps to one of them. */
package com.torvevia.connectionserver;

import java.sql.Types;

public enum SQLType {
	SQL_Character, SQL_Numeric, SQL_Decimal, SQL_Float, SQL_Date, SQL_Time, SQL_TimeStamp, SQL_Boolean, SQL_Binary, SQL_Other;

	/** The family of a JDBC column type; exact numbers with a fractional part are SQL_Decimal, whole ones SQL_Numeric. */
	static SQLType fromJdbc(int jdbcType, int scale) {
		switch (jdbcType) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
		case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
			return SQL_Character;
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			return SQL_Numeric;
		case Types.NUMERIC: case Types.DECIMAL:
			return scale > 0 ? SQL_Decimal : SQL_Numeric;
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
			return SQL_Float;
		case Types.DATE:
			return SQL_Date;
		case Types.TIME: case Types.TIME_WITH_TIMEZONE:
			return SQL_Time;
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return SQL_TimeStamp;
		case Types.BIT: case Types.BOOLEAN:
			return SQL_Boolean;
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return SQL_Binary;
		default:
			return SQL_Other;
		}
	}

	/** The Java type a column of this family is delivered as when no binding says otherwise. */
	JAVAType defaultJavaType() {
		switch (this) {
		case SQL_Character: return JAVAType.JAVA_String;
		case SQL_Numeric: case SQL_Decimal: return JAVAType.JAVA_BigDecimal;
		case SQL_Float: return JAVAType.JAVA_Double;
		case SQL_Date: case SQL_Time: case SQL_TimeStamp: return JAVAType.JAVA_Date;
		case SQL_Boolean: return JAVAType.JAVA_Boolean;
		default: return JAVAType.JAVA_Object;
		}
	}
}
