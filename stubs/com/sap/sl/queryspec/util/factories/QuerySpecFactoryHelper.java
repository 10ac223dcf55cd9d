/* Stand-in for the query technique condition tree helper. */
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionPart;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;

public final class QuerySpecFactoryHelper {
	private QuerySpecFactoryHelper() {
	}

	/**
	 * A new operator node: under parent at index (-1: last), or, with no parent, the root of the
	 * condition part (the former root becomes its child).
	 */
	public static ConditionTreeNode insertCondition(ConditionPart part, LogicalOperator operator, ConditionTreeNode parent,
			int index) {
		ConditionOperatorNode node = new ConditionOperatorNode();
		node.setLogicalOperator(operator);
		if (parent == null) {
			if (part.getConditionTree() != null)
				node.getChildren().add(part.getConditionTree());
			part.setConditionTree(node);
		}
		else if (index < 0 || index > parent.getChildren().size())
			parent.getChildren().add(node);
		else
			parent.getChildren().add(index, node);
		return node;
	}

	/** A new comparison in a data node under parent, or under the query's root when parent is null. */
	public static ComparisonCondition addComparisonConditionNode(BOQuery query, ConditionOperatorNode parent) {
		ConditionTreeNode target = parent != null ? parent : query.getConditionPart().getConditionTree();
		if (target == null)
			target = insertCondition(query.getConditionPart(), LogicalOperator.AND, null, -1);
		ComparisonCondition condition = new ComparisonCondition();
		ConditionDataNode node = new ConditionDataNode();
		node.setCondition(condition);
		target.getChildren().add(node);
		return condition;
	}

	/** Copies the condition tree of source as the condition tree of target. */
	public static void copyConditionTree(BOQuery source, BOSubQuery target) {
		ConditionTreeNode tree = source.getConditionPart().getConditionTree();
		target.getConditionPart().setConditionTree(tree == null ? null : QuerySpecSerializer.copy(tree));
	}
}
