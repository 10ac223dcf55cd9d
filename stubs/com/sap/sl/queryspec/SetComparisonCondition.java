/* Stand-in for the query technique set comparison: the item is (IN_LIST) or is not (NOT_IN_LIST) a member of a business set alias. */
package com.sap.sl.queryspec;

public class SetComparisonCondition extends ComparisonCondition {
	private String businessSetAliasIdentifier;

	public SetComparisonCondition() {
		setConditionType(ConditionType.SET_COMPARISON);
		setComparisonOperator(ComparisonOperator.IN_LIST);
	}

	public String getBusinessSetAliasIdentifier() {
		return businessSetAliasIdentifier;
	}

	public void setBusinessSetAliasIdentifier(String businessSetAliasIdentifier) {
		this.businessSetAliasIdentifier = businessSetAliasIdentifier;
	}
}
