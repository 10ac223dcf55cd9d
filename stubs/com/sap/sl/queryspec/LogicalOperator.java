/* Stand-in for the query technique query specification model: enum LogicalOperator. */
package com.sap.sl.queryspec;

public enum LogicalOperator {
	AND, OR
}
