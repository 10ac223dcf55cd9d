/* Stand-in for the query technique model factory. */
package com.sap.sl.queryspec;

public class QueryspecFactory {
	public static final QueryspecFactory eINSTANCE = new QueryspecFactory();

	public BooleanQueryProperty createBooleanQueryProperty() {
		return new BooleanQueryProperty();
	}

	public ConditionTreeNode createConditionDataNode() {
		return new ConditionDataNode();
	}
}
