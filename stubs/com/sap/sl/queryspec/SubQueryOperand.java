/* Stand-in for the query technique sub-query operand. */
package com.sap.sl.queryspec;

public class SubQueryOperand extends Operand {
	private BOSubQuery subQuery;

	public BOSubQuery getSubQuery() {
		return subQuery;
	}

	public void setSubQuery(BOSubQuery subQuery) {
		this.subQuery = subQuery;
	}
}
