/* Stand-in for the query technique query spec helper. */
package com.sap.sl.queryspec.util;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.SubQueryOperand;

import java.util.ArrayList;
import java.util.List;

public final class QuerySpecHelper {
	private QuerySpecHelper() {
	}

	/** Sets the contexts on every query of the spec and on all their sub-queries. */
	public static void propagateContextsInSubQueries(QuerySpec spec, List<String> contexts) {
		for (BOQuery query : spec.getQueries())
			propagate(query, contexts);
	}

	private static void propagate(BOQuery query, List<String> contexts) {
		query.setContextIdentifiers(new ArrayList<>(contexts));
		for (BOSubQuery subQuery : getSubQueries(query.getConditionPart().getConditionTree(), new ArrayList<>()))
			propagate(subQuery, contexts);
	}

	/** The sub-queries directly under a condition tree (not those nested in them). */
	private static List<BOSubQuery> getSubQueries(ConditionTreeNode node, List<BOSubQuery> found) {
		if (node == null)
			return found;
		if (node.getCondition() instanceof ComparisonCondition)
			for (Operand operand : ((ComparisonCondition) node.getCondition()).getOperands())
				if (operand instanceof SubQueryOperand && ((SubQueryOperand) operand).getSubQuery() != null)
					found.add(((SubQueryOperand) operand).getSubQuery());
		for (ConditionTreeNode child : node.getChildren())
			getSubQueries(child, found);
		return found;
	}
}
