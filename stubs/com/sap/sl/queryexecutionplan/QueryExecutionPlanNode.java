/* Stand-in for the query technique execution plan node. */
package com.sap.sl.queryexecutionplan;

public abstract class QueryExecutionPlanNode {
}
