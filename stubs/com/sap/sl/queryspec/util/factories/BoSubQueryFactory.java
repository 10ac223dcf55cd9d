/* Stand-in for the query technique sub-query factory. */
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.SubQueryOperand;

public final class BoSubQueryFactory {
	private BoSubQueryFactory() {
	}

	/** A new sub-query, set on the operand. */
	public static BOSubQuery createSubQuery(SubQueryOperand operand) {
		BOSubQuery subQuery = new BOSubQuery();
		operand.setSubQuery(subQuery);
		return subQuery;
	}
}
