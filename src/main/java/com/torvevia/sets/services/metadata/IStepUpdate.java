package com.torvevia.sets.services.metadata;

import java.util.Date;

/**
 * The refreshed state of one step of a set after a build: count (-1 when not refreshed) and refresh date.
 */
public interface IStepUpdate {

	String getUuid();

	void setUuid(String uuid);

	long getCount();

	void setCount(long count);

	Date getLastRefreshDate();

	void setLastRefreshDate(Date lastRefreshDate);
}
