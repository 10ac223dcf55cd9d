package com.torvevia.sets.services.metadata;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The metadata of a set after a build: identity, count, rebuilds, refresh date and period, its steps and history.
 */
public interface ISetUpdate {

	String getUuid();

	void setUuid(String uuid);

	String getSetName();

	void setSetName(String setName);

	String getSetPath();

	void setSetPath(String setPath);

	String getMembershipTableName();

	void setMembershipTableName(String membershipTableName);

	long getCount();

	void setCount(long count);

	long getNoOfRebuilds();

	void setNoOfRebuilds(long noOfRebuilds);

	Date getLastRefreshDate();

	void setLastRefreshDate(Date lastRefreshDate);

	int getLastRefreshedPeriodSeq();

	void setLastRefreshedPeriodSeq(int lastRefreshedPeriodSeq);

	/**
	 * @return the step updates by step identifier, in step order
	 */
	Map<String, IStepUpdate> getStepUpdates();

	List<IHistoryUpdate> getHistoryUpdates();
}
