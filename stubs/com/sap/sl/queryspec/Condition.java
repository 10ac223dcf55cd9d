/* Stand-in for the query technique condition: the business object it filters, its type and negation. */
package com.sap.sl.queryspec;

public abstract class Condition {
	transient ConditionTreeNode owner;
	private String itemIdentifier;
	private ConditionType conditionType = ConditionType.COMPARISON;
	private boolean not;

	public String getItemIdentifier() {
		return itemIdentifier;
	}

	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public ConditionType getConditionType() {
		return conditionType;
	}

	public void setConditionType(ConditionType conditionType) {
		this.conditionType = conditionType;
	}

	public boolean isNot() {
		return not;
	}

	public void setNot(boolean not) {
		this.not = not;
	}
}
