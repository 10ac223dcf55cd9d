/* Stand-in for the query technique parameter service: puts prompt answers and session variable values into a plan's SQL. */
package com.torvevia.semanticlayer.qt.internal;

import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.torvevia.mds.universe.Universe;
import com.torvevia.semanticlayer.qt.QTException;
import com.torvevia.semanticlayer.qt.SessionVariables;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ParameterService {
	private ParameterService() {
	}

	/**
	 * Regenerates the plan's query with the answers (those given here first, then those given at generation) and the
	 * variables (those given here first, then the locale for PREFERRED_VIEWING_LOCALE, then the session's) as SQL
	 * literals, sets it as the executable query and marks the plan GENERATED.
	 */
	public static void substitute(QueryExecutionPlan plan, List<Answer> answers, Universe universe, Locale locale,
			SessionVariables sessionVariables, Map<String, String> variables) throws QTException {
		Map<String, List<String>> values = new HashMap<>();
		for (List<Answer> list : List.of(plan.getAnswers(), answers == null ? List.<Answer>of() : answers))
			for (Answer answer : list)
				values.put(answer.getParameterId(), answer.getValues().stream().map(FlatValue::getValue).toList());
		SqlGenerator generator = new SqlGenerator(universe, values, name -> {
			if (variables != null && variables.containsKey(name))
				return variables.get(name);
			if (locale != null && SessionVariables.PREFERRED_VIEWING_LOCALE.equals(name))
				return locale.toString();
			return sessionVariables == null ? null : sessionVariables.getValue(name);
		});
		((NativeQueryNode) plan.getQueryExecPlanTree()).setExecutableQueryString(generator.generate(plan.getQuerySpec()));
		plan.setStatus(QueryExecutionPlan.Status.GENERATED);
	}
}
