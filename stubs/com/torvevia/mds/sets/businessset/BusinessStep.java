/* Stand-in for the sets metadata model: a step of a set. */

package com.torvevia.mds.sets.businessset;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessStep {
	private String identifier;
	private int sequence;
	private StepType stepType;
	private StepAction stepAction;
	private long count;
	private Date refreshDate;
	private List<StepDetails> details;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public int getSequence() { return sequence; }
	public void setSequence(int sequence) { this.sequence = sequence; }
	public StepType getStepType() { return stepType; }
	public void setStepType(StepType stepType) { this.stepType = stepType; }
	public StepAction getStepAction() { return stepAction; }
	public void setStepAction(StepAction stepAction) { this.stepAction = stepAction; }
	public long getCount() { return count; }
	public void setCount(long count) { this.count = count; }
	public Date getRefreshDate() { return refreshDate; }
	public void setRefreshDate(Date refreshDate) { this.refreshDate = refreshDate; }
	public List<StepDetails> getDetails() { if (details == null) details = new ArrayList<>(); return details; }
	public void setDetails(List<StepDetails> details) { this.details = details; }
}
