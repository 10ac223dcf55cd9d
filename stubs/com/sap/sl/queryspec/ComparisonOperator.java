/* Stand-in for the query technique query specification model: enum ComparisonOperator. */
package com.sap.sl.queryspec;

public enum ComparisonOperator {
	EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, BETWEEN, NOT_BETWEEN, IN_LIST, NOT_IN_LIST, IS_NULL, NOT_IS_NULL, LIKE
}
