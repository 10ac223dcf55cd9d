/* Stand-in for the query technique parameter helper. */
package com.sap.sl.parameter;

public final class ParameterHelper {
	private ParameterHelper() {
	}

	public static FlatValue createFlatValue(String value) {
		return new FlatValue(value);
	}
}
