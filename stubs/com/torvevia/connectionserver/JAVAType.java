/* Stand-in for the connection server's Java types: the type a field value is delivered as. */
package com.torvevia.connectionserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public enum JAVAType {
	JAVA_String, JAVA_Int, JAVA_Double, JAVA_BigDecimal, JAVA_Date, JAVA_Boolean, JAVA_Object;

	/** Converts a JDBC value to this type; dates become text with the given pattern when one is set. */
	Object convert(Object value, String datePattern) {
		if (value == null) return null;
		switch (this) {
		case JAVA_String:
			if (value instanceof java.util.Date && datePattern != null) return new SimpleDateFormat(datePattern).format((java.util.Date) value);
			return value.toString();
		case JAVA_Int:
			if (value instanceof Number) {
				// only exact integers in range become int, so no value is cut
				BigDecimal d = new BigDecimal(value.toString());
				try {
					return d.intValueExact();
				} catch (ArithmeticException | NumberFormatException e) {
					return value;
				}
			}
			return value;
		case JAVA_Double:
			return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value;
		case JAVA_BigDecimal:
			return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
		case JAVA_Date:
			if (value instanceof java.util.Date) return new java.util.Date(((java.util.Date) value).getTime());
			if (value instanceof java.time.LocalDate) return java.sql.Date.valueOf((java.time.LocalDate) value);
			if (value instanceof java.time.LocalDateTime) return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value);
			if (value instanceof java.time.OffsetDateTime) return java.util.Date.from(((java.time.OffsetDateTime) value).toInstant());
			return value;
		default:
			return value;
		}
	}
}
