/* Stand-in for the query technique condition part of a query: the root of its condition tree. */
package com.sap.sl.queryspec;

public class ConditionPart {
	private ConditionTreeNode conditionTree;

	public ConditionTreeNode getConditionTree() {
		return conditionTree;
	}

	public void setConditionTree(ConditionTreeNode conditionTree) {
		this.conditionTree = conditionTree;
	}
}
