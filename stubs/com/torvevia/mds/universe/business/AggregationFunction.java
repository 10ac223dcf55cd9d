/* Stand-in for the semantic layer's measure aggregation functions (NONE: the select already aggregates). */

package com.torvevia.mds.universe.business;

public enum AggregationFunction {
	SUM, NONE
}
