/* Stand-in for the query technique query specification model: enum CorrelationType. */
package com.sap.sl.queryspec;

public enum CorrelationType {
	NONE
}
