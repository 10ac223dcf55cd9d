/* Stand-in for the query technique operator node: joins its children with AND or OR. */
package com.sap.sl.queryspec;

public class ConditionOperatorNode extends ConditionTreeNode {
	private LogicalOperator logicalOperator = LogicalOperator.AND;

	public LogicalOperator getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(LogicalOperator logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
}
