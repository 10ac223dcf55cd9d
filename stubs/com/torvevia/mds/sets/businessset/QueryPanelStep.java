/* Stand-in for the sets metadata model: query panel details of a step (query spec XML and prompt answers). */

package com.torvevia.mds.sets.businessset;

import com.torvevia.mds.parameter.Answer;
import java.util.ArrayList;
import java.util.List;

public class QueryPanelStep extends StepDetails {
	private String querySpec;
	private List<Answer> answers;

	public String getQuerySpec() { return querySpec; }
	public void setQuerySpec(String querySpec) { this.querySpec = querySpec; }
	public List<Answer> getAnswers() { if (answers == null) answers = new ArrayList<>(); return answers; }
	public void setAnswers(List<Answer> answers) { this.answers = answers; }
}
