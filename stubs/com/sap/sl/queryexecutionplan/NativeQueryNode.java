/* Stand-in for the query technique native query node: the generated SQL, and the SQL to execute once prompts and variables are substituted. */
package com.sap.sl.queryexecutionplan;

public class NativeQueryNode extends QueryExecutionPlanNode {
	private String nativeQueryString;
	private String executableQueryString;

	public NativeQueryNode(String nativeQueryString) {
		this.nativeQueryString = nativeQueryString;
		this.executableQueryString = nativeQueryString;
	}

	public String getNativeQueryString() {
		return nativeQueryString;
	}

	public String getExecutableQueryString() {
		return executableQueryString;
	}

	public void setExecutableQueryString(String executableQueryString) {
		this.executableQueryString = executableQueryString;
	}
}
