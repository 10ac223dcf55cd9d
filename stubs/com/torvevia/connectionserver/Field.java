/* Stand-in for the connection server's field: one value of a record. */
package com.torvevia.connectionserver;

public class Field {
	private final Object value;

	Field(Object value) {
		this.value = value;
	}

	public Object getObject() {
		return value;
	}
}
