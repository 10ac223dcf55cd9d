/* Stand-in for the authoring model of a prompt answer: the parameter it answers and the values given. */

package com.torvevia.mds.parameter;

import java.util.ArrayList;
import java.util.List;

public class Answer {
	private String parameterId;
	private List<String> values;

	public String getParameterId() { return parameterId; }
	public void setParameterId(String parameterId) { this.parameterId = parameterId; }
	public List<String> getValues() { if (values == null) values = new ArrayList<>(); return values; }
	public void setValues(List<String> values) { this.values = values; }
}
