/* Stand-in for the query technique result object factory. */
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.ResultObject;

public final class ResultObjectFactory {
	private ResultObjectFactory() {
	}

	public static ResultObject createResultObject(String identifier) {
		ResultObject result = new ResultObject();
		result.setIdentifier(identifier);
		return result;
	}
}
