/* Stand-in for the query technique query generation service: new query specs, and their SQL execution plans
   generated from the universe (see internal.SqlGenerator). */
package com.torvevia.semanticlayer.qt;

import com.sap.sl.parameter.Answer;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryspec.QuerySpec;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.universe.Universe;
import com.torvevia.semanticlayer.qt.internal.SqlGenerator;

import java.util.ArrayList;
import java.util.List;

public class QueryGenerationService {
	private final Universe universe;

	/** The solver is not needed to generate SQL: the plan's SQL runs on the universe's connection. */
	QueryGenerationService(Universe universe, IConnectionSolver solver) {
		if (universe == null)
			throw new IllegalArgumentException("No universe for query generation");
		this.universe = universe;
	}

	/** An empty query spec on this universe, for sets. */
	public QuerySpec newQueryForSets() {
		return new QuerySpec();
	}

	/** The plan of the spec's first query: GENERATED, or NEED_PROMPT / NEED_SUBSTITUTION until ParameterService.substitute. */
	public QueryExecutionPlan generateQueryExecutionPlan(QuerySpec spec, List<Answer> answers) throws QTException {
		SqlGenerator generator = new SqlGenerator(universe, null, null);
		String sql = generator.generate(spec);
		QueryExecutionPlan.Status status = generator.hasPrompts() ? QueryExecutionPlan.Status.NEED_PROMPT
				: generator.hasVariables() ? QueryExecutionPlan.Status.NEED_SUBSTITUTION : QueryExecutionPlan.Status.GENERATED;
		return new QueryExecutionPlan(status, new NativeQueryNode(sql), spec, answers == null ? new ArrayList<>() : new ArrayList<>(answers));
	}

	public Universe getQueryUniverse() {
		return universe;
	}
}
