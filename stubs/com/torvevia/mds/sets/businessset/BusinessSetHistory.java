/* Stand-in for the sets metadata model: one build history entry of a set. */

package com.torvevia.mds.sets.businessset;

import java.util.Date;

public class BusinessSetHistory {
	private int periodSequence;
	private int currentRecords;
	private int joiners;
	private int leavers;
	private int deleted;
	private int totalRecords;
	private Date buildStart;
	private Date endDate;

	public int getPeriodSequence() { return periodSequence; }
	public void setPeriodSequence(int periodSequence) { this.periodSequence = periodSequence; }
	public int getCurrentRecords() { return currentRecords; }
	public void setCurrentRecords(int currentRecords) { this.currentRecords = currentRecords; }
	public int getJoiners() { return joiners; }
	public void setJoiners(int joiners) { this.joiners = joiners; }
	public int getLeavers() { return leavers; }
	public void setLeavers(int leavers) { this.leavers = leavers; }
	public int getDeleted() { return deleted; }
	public void setDeleted(int deleted) { this.deleted = deleted; }
	public int getTotalRecords() { return totalRecords; }
	public void setTotalRecords(int totalRecords) { this.totalRecords = totalRecords; }
	public Date getBuildStart() { return buildStart; }
	public void setBuildStart(Date buildStart) { this.buildStart = buildStart; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
}
