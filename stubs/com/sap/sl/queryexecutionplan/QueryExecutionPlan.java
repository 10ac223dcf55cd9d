/* Stand-in for the query technique execution plan: status, plan tree, and the query and answers it was generated from. */
package com.sap.sl.queryexecutionplan;

import com.sap.sl.parameter.Answer;
import com.sap.sl.queryspec.QuerySpec;

import java.util.List;

public class QueryExecutionPlan {
	/** GENERATED: SQL ready; NEED_PROMPT: prompts to answer; NEED_SUBSTITUTION: session variables to fill; NEED_CONTEXT: a context to choose. */
	public enum Status {
		GENERATED, NEED_PROMPT, NEED_SUBSTITUTION, NEED_CONTEXT
	}

	private Status status;
	private final QueryExecutionPlanNode queryExecPlanTree;
	private final QuerySpec querySpec;
	private final List<Answer> answers;

	public QueryExecutionPlan(Status status, QueryExecutionPlanNode tree, QuerySpec querySpec, List<Answer> answers) {
		this.status = status;
		this.queryExecPlanTree = tree;
		this.querySpec = querySpec;
		this.answers = answers;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public QueryExecutionPlanNode getQueryExecPlanTree() {
		return queryExecPlanTree;
	}

	public QuerySpec getQuerySpec() {
		return querySpec;
	}

	public List<Answer> getAnswers() {
		return answers;
	}
}
