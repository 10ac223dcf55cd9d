/* Stand-in for the query technique business object query: result objects, condition part and contexts. */
package com.sap.sl.queryspec;

import java.util.ArrayList;
import java.util.List;

public class BOQuery {
	transient QuerySpec querySpec;
	private List<ResultObject> resultObjects;
	private ConditionPart conditionPart = new ConditionPart();
	private List<String> contextIdentifiers;

	/** The spec holding this query; null for a sub-query. */
	public QuerySpec getQuerySpec() {
		return querySpec;
	}

	public List<ResultObject> getResultObjects() {
		if (resultObjects == null)
			resultObjects = new ArrayList<>();
		return resultObjects;
	}

	public void setResultObjects(List<ResultObject> resultObjects) {
		this.resultObjects = resultObjects;
	}

	public ConditionPart getConditionPart() {
		return conditionPart;
	}

	public void setConditionPart(ConditionPart conditionPart) {
		this.conditionPart = conditionPart;
	}

	public List<String> getContextIdentifiers() {
		if (contextIdentifiers == null)
			contextIdentifiers = new ArrayList<>();
		return contextIdentifiers;
	}

	public void setContextIdentifiers(List<String> contextIdentifiers) {
		this.contextIdentifiers = contextIdentifiers;
	}
}
