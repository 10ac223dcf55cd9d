/* Stand-in for the query technique query specification model: enum SamplingMode. */
package com.sap.sl.queryspec;

public enum SamplingMode {
	NONE, RANDOM
}
