/* Stand-in for the query technique comparison condition: item, operator, aggregation and operands. */
package com.sap.sl.queryspec;

import java.util.ArrayList;
import java.util.List;

public class ComparisonCondition extends Condition {
	private ComparisonOperator comparisonOperator = ComparisonOperator.EQUAL;
	private AggregateFunctionType aggregateFunctionType = AggregateFunctionType.NONE;
	private List<Operand> operands;

	public ComparisonOperator getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(ComparisonOperator comparisonOperator) {
		this.comparisonOperator = comparisonOperator;
	}

	public AggregateFunctionType getAggregateFunctionType() {
		return aggregateFunctionType;
	}

	public void setAggregateFunctionType(AggregateFunctionType aggregateFunctionType) {
		this.aggregateFunctionType = aggregateFunctionType;
	}

	public List<Operand> getOperands() {
		if (operands == null)
			operands = new ArrayList<>();
		return operands;
	}

	public void setOperands(List<Operand> operands) {
		this.operands = operands;
	}
}
