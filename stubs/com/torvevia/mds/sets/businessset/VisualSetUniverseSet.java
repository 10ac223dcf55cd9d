/* Stand-in for the sets metadata model: a set of a visual set collection, with an optional converter query. */

package com.torvevia.mds.sets.businessset;

import com.torvevia.mds.parameter.Answer;
import java.util.ArrayList;
import java.util.List;

public class VisualSetUniverseSet {
	private String setUuid;
	private String querySpec;
	private List<Answer> answers;

	public String getSetUuid() { return setUuid; }
	public void setSetUuid(String setUuid) { this.setUuid = setUuid; }
	public String getQuerySpec() { return querySpec; }
	public void setQuerySpec(String querySpec) { this.querySpec = querySpec; }
	public List<Answer> getAnswers() { if (answers == null) answers = new ArrayList<>(); return answers; }
}
