/* Stand-in for the query technique query specification model: enum AggregateFunctionType. */
package com.sap.sl.queryspec;

public enum AggregateFunctionType {
	NONE, AVERAGE
}
