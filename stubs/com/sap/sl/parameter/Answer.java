/* Stand-in for the query technique (consumption) answer: the values given for one parameter. */
package com.sap.sl.parameter;

import java.util.ArrayList;
import java.util.List;

public class Answer {
	private String parameterId;
	private List<FlatValue> values;

	public String getParameterId() {
		return parameterId;
	}

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	public List<FlatValue> getValues() {
		if (values == null)
			values = new ArrayList<>();
		return values;
	}
}
