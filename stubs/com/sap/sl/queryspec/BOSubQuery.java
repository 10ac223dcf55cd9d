/* Stand-in for the query technique sub-query: a query grouped by its aggregation levels. */
package com.sap.sl.queryspec;

import java.util.ArrayList;
import java.util.List;

public class BOSubQuery extends BOQuery {
	private List<String> aggregationLevels;
	private CorrelationType correlationType = CorrelationType.NONE;

	public List<String> getAggregationLevels() {
		if (aggregationLevels == null)
			aggregationLevels = new ArrayList<>();
		return aggregationLevels;
	}

	public void setAggregationLevels(List<String> aggregationLevels) {
		this.aggregationLevels = aggregationLevels;
	}

	public void setCorrelationType(CorrelationType correlationType) {
		this.correlationType = correlationType;
	}
}
