package com.torvevia.sets.services.metadata;

import java.util.Date;

/**
 * One history entry of a set build: members, joiners, leavers, deleted rows, running total, period and times.
 */
public interface IHistoryUpdate {

	int getPeriodSeq();

	void setPeriodSeq(int periodSeq);

	long getMembers();

	void setMembers(long members);

	long getJoiners();

	void setJoiners(long joiners);

	long getLeaver();

	void setLeaver(long leaver);

	long getDeleted();

	void setDeleted(long deleted);

	long getTotal();

	void setTotal(long total);

	Date getStartTime();

	void setStartTime(Date startTime);

	Date getEndtime();

	void setEndtime(Date endtime);
}
