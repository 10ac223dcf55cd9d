/* Stand-in for the sets metadata model: yes/no condition on a date. */

package com.torvevia.mds.sets.businessset;

public class BusinessDateYesNo extends VisualDataYesNo {
	private NumericDateFilter dateFilter;
	private DateYesNoCondition startDateCondition;
	private DateYesNoCondition endDateCondition;

	public NumericDateFilter getDateFilter() { return dateFilter; }
	public void setDateFilter(NumericDateFilter dateFilter) { this.dateFilter = dateFilter; }
	public DateYesNoCondition getStartDateCondition() { return startDateCondition; }
	public void setStartDateCondition(DateYesNoCondition startDateCondition) { this.startDateCondition = startDateCondition; }
	public DateYesNoCondition getEndDateCondition() { return endDateCondition; }
	public void setEndDateCondition(DateYesNoCondition endDateCondition) { this.endDateCondition = endDateCondition; }
}
