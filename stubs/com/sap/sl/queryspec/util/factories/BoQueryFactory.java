/* Stand-in for the query technique query factory. */
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.QuerySpec;

public final class BoQueryFactory {
	private BoQueryFactory() {
	}

	/** A new query, added to the spec. */
	public static BOQuery createBoQuery(QuerySpec spec) {
		BOQuery query = new BOQuery();
		spec.getQueries().add(query);
		spec.relink();
		return query;
	}
}
