package com.torvevia.sets.services.sql;

import com.torvevia.sets.services.table.DataType;

/**
 * Oracle: TO_DATE constants, NUMBER, VARCHAR2 and DATE (which keeps the time) columns.
 */
public class OracleSyntax extends GenericSyntax {

	@Override
	public String getDateConstant(String dateTime) {
		return "TO_DATE('" + fullDateTime(dateTime) + "', 'YYYY-MM-DD HH24:MI:SS')";
	}

	@Override
	public String getColumnType(DataType type) {
		switch (type) {
		case NUMERIC:
			return "NUMBER";
		case DATE:
			return "DATE";
		default:
			return "VARCHAR2(255)";
		}
	}
}
