/* Stand-in for the query technique query specification model: enum ConditionType. */
package com.sap.sl.queryspec;

public enum ConditionType {
	COMPARISON, SET_COMPARISON
}
