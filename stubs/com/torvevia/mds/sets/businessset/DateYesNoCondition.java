/* Stand-in for the sets metadata model: one date bound of a date yes/no condition. */

package com.torvevia.mds.sets.businessset;

import java.util.Date;

public class DateYesNoCondition {
	private DateFilterType dateFilterType;
	private Date dateValue;
	private DateFixedFloatingType dateFixedFloating;
	private DateConditionType dateConditionType;
	private DateBeforeAfterType dateBeforeAfter;
	private DateConditionGrainType dateConditionGrain;
	private int noOfPeriods;

	public DateFilterType getDateFilterType() { return dateFilterType; }
	public void setDateFilterType(DateFilterType dateFilterType) { this.dateFilterType = dateFilterType; }
	public Date getDateValue() { return dateValue; }
	public void setDateValue(Date dateValue) { this.dateValue = dateValue; }
	public DateFixedFloatingType getDateFixedFloating() { return dateFixedFloating; }
	public void setDateFixedFloating(DateFixedFloatingType dateFixedFloating) { this.dateFixedFloating = dateFixedFloating; }
	public DateConditionType getDateConditionType() { return dateConditionType; }
	public void setDateConditionType(DateConditionType dateConditionType) { this.dateConditionType = dateConditionType; }
	public DateBeforeAfterType getDateBeforeAfter() { return dateBeforeAfter; }
	public void setDateBeforeAfter(DateBeforeAfterType dateBeforeAfter) { this.dateBeforeAfter = dateBeforeAfter; }
	public DateConditionGrainType getDateConditionGrain() { return dateConditionGrain; }
	public void setDateConditionGrain(DateConditionGrainType dateConditionGrain) { this.dateConditionGrain = dateConditionGrain; }
	public int getNoOfPeriods() { return noOfPeriods; }
	public void setNoOfPeriods(int noOfPeriods) { this.noOfPeriods = noOfPeriods; }
}
