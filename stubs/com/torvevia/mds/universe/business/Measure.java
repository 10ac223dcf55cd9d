/* Stand-in for the semantic layer's measure: a business object whose binding's select (an unaggregated expression)
   is aggregated by its aggregation function; a null or NONE aggregation means the select aggregates by itself. */

package com.torvevia.mds.universe.business;

public class Measure extends BusinessObject {
	private AggregationFunction aggregation;

	public AggregationFunction getAggregation() { return aggregation; }
	public void setAggregation(AggregationFunction aggregation) { this.aggregation = aggregation; }
}
