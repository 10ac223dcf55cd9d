/* Stand-in for the connection server's job properties: named properties, locale and SQL-to-Java type bindings of a job. */
package com.torvevia.connectionserver;

import java.util.EnumMap;
import java.util.Map;

public class JobPropertySet extends PropertySet {
	private final LocaleDescriptor locale = new LocaleDescriptor();
	private final Map<SQLType, JAVAType> bindings = new EnumMap<>(SQLType.class);

	public LocaleDescriptor Locale() {
		return locale;
	}

	/** Columns of the SQL type are delivered as the Java type from now on. */
	public void SQLBinding(SQLType sqlType, JAVAType javaType) {
		bindings.put(sqlType, javaType);
	}

	JAVAType javaTypeOf(SQLType sqlType) {
		JAVAType bound = bindings.get(sqlType);
		return bound != null ? bound : sqlType.defaultJavaType();
	}
}
