/* Stand-in for the sets metadata model: period of a calendar. */

package com.torvevia.mds.sets.calendars;

import java.util.Date;

public class Period {
	private int sequence;
	private Date startDate;
	private Date endDate;

	public int getSequence() { return sequence; }
	public void setSequence(int sequence) { this.sequence = sequence; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
}
