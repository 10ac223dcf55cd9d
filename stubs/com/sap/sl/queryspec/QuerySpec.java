/* Stand-in for the query technique query specification: the queries and query parameters, persisted with java.beans.XMLEncoder. */
package com.sap.sl.queryspec;

import java.util.ArrayList;
import java.util.List;

public class QuerySpec {
	private List<BOQuery> queries;
	private QueryParameters queryParameters = new QueryParameters();
	private boolean addQualifier;

	public List<BOQuery> getQueries() {
		if (queries == null)
			queries = new ArrayList<>();
		return queries;
	}

	public void setQueries(List<BOQuery> queries) {
		this.queries = queries;
	}

	public QueryParameters getQueryParameters() {
		return queryParameters;
	}

	public boolean isAddQualifier() {
		return addQualifier;
	}

	public void setAddQualifier(boolean addQualifier) {
		this.addQualifier = addQualifier;
	}

	/** Links each query to this spec (after loading or adding). */
	public void relink() {
		for (BOQuery query : getQueries())
			query.querySpec = this;
	}
}
