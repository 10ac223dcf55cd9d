/*
 * Holds one step's refreshed state as plain mutable fields behind IStepUpdate; the count starts at
 * 0 and the date at null until set, and a null date is left out of its STEP_UPDATE element.
 */
package com.torvevia.sets.services.metadata.impl;

import com.torvevia.sets.services.metadata.IStepUpdate;

import java.util.Date;

/**
 * Plain holder of a step update.
 */
public class StepUpdate implements IStepUpdate {

	private String uuid;
	private long count;
	private Date lastRefreshDate;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public Date getLastRefreshDate() {
		return lastRefreshDate;
	}

	public void setLastRefreshDate(Date lastRefreshDate) {
		this.lastRefreshDate = lastRefreshDate;
	}
}
