/* Stand-in for the connection server's result set: rows affected, or the column descriptions and records read from JDBC. */
package com.torvevia.connectionserver;

import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.List;

public class ResultSet {
	private final long rowsAffected;
	private final List<ColumnDescription> descriptions = new ArrayList<>();
	private final List<Record> records = new ArrayList<>();
	private boolean closed;

	ResultSet(long rowsAffected) {
		this.rowsAffected = rowsAffected;
	}

	/** Reads every row of a JDBC result, each column converted to the Java type that the bindings give its SQL type. */
	ResultSet(java.sql.ResultSet rs, JobPropertySet props) throws java.sql.SQLException {
		this(-1);
		java.sql.ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		JAVAType[] types = new JAVAType[n];
		for (int i = 0; i < n; i++) {
			SQLType sqlType = SQLType.fromJdbc(md.getColumnType(i + 1), md.getScale(i + 1));
			types[i] = props.javaTypeOf(sqlType);
			descriptions.add(new ColumnDescription(types[i]));
		}
		while (rs.next()) {
			Record record = new Record();
			for (int i = 0; i < n; i++) {
				Object value = rs.getObject(i + 1);
				String pattern = value instanceof java.sql.Timestamp ? props.Locale().getTimeStampFormat()
						: value instanceof java.util.Date ? props.Locale().getDateFormat() : null;
				record.add(new Field(types[i].convert(value, pattern)));
			}
			records.add(record);
		}
	}

	public long RowsAffected() {
		return rowsAffected;
	}

	public List<ColumnDescription> Descriptions() throws CSException {
		check();
		return descriptions;
	}

	public List<Record> Records() throws CSException {
		check();
		return records;
	}

	public void close() throws CSException {
		check();
		closed = true;
		records.clear();
	}

	private void check() throws CSException {
		if (closed) throw new CSException("Result set is closed");
	}
}
