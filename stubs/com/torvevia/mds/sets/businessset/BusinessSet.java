/* Stand-in for the sets metadata model: a set (its steps, build state and history). */

package com.torvevia.mds.sets.businessset;

import com.torvevia.mds.sets.BusinessSegmentation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessSet extends SetNode {
	private SetType type = SetType.STANDARD;
	private String subjectIdentifier;
	private String calendarIdentifier;
	private boolean isAutoFill;
	private long count;
	private long noOfRebuilds;
	private Date lastRebuildDate;
	private int lastRefreshPeriod;
	private List<BusinessStep> steps;
	private List<BusinessSetHistory> history;
	private int version;
	private String definition;
	private String initialSignature;

	public SetType getType() { return type; }
	public void setType(SetType type) { this.type = type; }
	public String getSubjectIdentifier() { return subjectIdentifier; }
	public void setSubjectIdentifier(String subjectIdentifier) { this.subjectIdentifier = subjectIdentifier; }
	public String getCalendarIdentifier() { return calendarIdentifier; }
	public void setCalendarIdentifier(String calendarIdentifier) { this.calendarIdentifier = calendarIdentifier; }
	public boolean isIsAutoFill() { return isAutoFill; }
	public void setIsAutoFill(boolean isAutoFill) { this.isAutoFill = isAutoFill; }
	public long getCount() { return count; }
	public void setCount(long count) { this.count = count; }
	public long getNoOfRebuilds() { return noOfRebuilds; }
	public void setNoOfRebuilds(long noOfRebuilds) { this.noOfRebuilds = noOfRebuilds; }
	public Date getLastRebuildDate() { return lastRebuildDate; }
	public void setLastRebuildDate(Date lastRebuildDate) { this.lastRebuildDate = lastRebuildDate; }
	public int getLastRefreshPeriod() { return lastRefreshPeriod; }
	public void setLastRefreshPeriod(int lastRefreshPeriod) { this.lastRefreshPeriod = lastRefreshPeriod; }
	public List<BusinessStep> getSteps() { if (steps == null) steps = new ArrayList<>(); return steps; }
	public void setSteps(List<BusinessStep> steps) { this.steps = steps; }
	public List<BusinessSetHistory> getHistory() { if (history == null) history = new ArrayList<>(); return history; }

	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getDefinition() { return definition; }
	public void setDefinition(String definition) { this.definition = definition; }
	public String getInitialSignature() { return initialSignature; }
	public void setInitialSignature(String initialSignature) { this.initialSignature = initialSignature; }

	/** The subject of this set among the segmentation's subjects (by subject identifier), or null. */
	public Subject getSubject(BusinessSegmentation segmentation) {
		for (Subject subject : segmentation.getSubjects()) {
			if (subject.getIdentifier() != null && subject.getIdentifier().equals(subjectIdentifier)) return subject;
		}
		return null;
	}
}
