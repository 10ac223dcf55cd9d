/* Stand-in for the connection server's column description: the Java type a result column is delivered as. */
package com.torvevia.connectionserver;

public class ColumnDescription {
	private final JAVAType javaType;

	ColumnDescription(JAVAType javaType) {
		this.javaType = javaType;
	}

	public JAVAType JAVADataType() {
		return javaType;
	}
}
