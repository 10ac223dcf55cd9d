/* Stand-in for the sets metadata model: a calendar of periods. */

package com.torvevia.mds.sets.calendars;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Calendar {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private String identifier;
	private List<Period> periods;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public List<Period> getPeriods() { if (periods == null) periods = new ArrayList<>(); return periods; }
	public void setPeriods(List<Period> periods) { this.periods = periods; }

	/** The first period that holds the date: from its start date to the end of its end date's (UTC) day; or null. */
	public Period getCurrentPeriod(Date date) {
		for (Period period : getPeriods()) {
			long endOfDay = Math.floorDiv(period.getEndDate().getTime(), DAY) * DAY + DAY;
			if (!date.before(period.getStartDate()) && date.getTime() < endOfDay) return period;
		}
		return null;
	}
}
