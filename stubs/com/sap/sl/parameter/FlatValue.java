/* Stand-in for the query technique parameter value: one constant in text form. */
package com.sap.sl.parameter;

public class FlatValue {
	private String value;

	public FlatValue() {
	}

	public FlatValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
