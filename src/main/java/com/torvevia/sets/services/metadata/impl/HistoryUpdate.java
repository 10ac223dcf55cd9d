/*
 * Holds one history entry as plain mutable fields behind IHistoryUpdate, with no checks: each
 * setter stores its argument as given and each getter returns it. Counts start at 0 and both times
 * at null until set, and XMLSetUpdateSerializer writes every value as a HISTORY_UPDATE attribute,
 * leaving out a null time.
 */
package com.torvevia.sets.services.metadata.impl;

import com.torvevia.sets.services.metadata.IHistoryUpdate;

import java.util.Date;

/**
 * Plain holder of a history update.
 */
public class HistoryUpdate implements IHistoryUpdate {

	private int periodSeq;
	private long members;
	private long joiners;
	private long leaver;
	private long deleted;
	private long total;
	/**
	 * The Date objects are kept by reference, so a caller that changes one afterwards changes what
	 * is serialized.
	 */
	private Date startTime;
	private Date endtime;

	public int getPeriodSeq() {
		return periodSeq;
	}

	public void setPeriodSeq(int periodSeq) {
		this.periodSeq = periodSeq;
	}

	public long getMembers() {
		return members;
	}

	public void setMembers(long members) {
		this.members = members;
	}

	public long getJoiners() {
		return joiners;
	}

	public void setJoiners(long joiners) {
		this.joiners = joiners;
	}

	public long getLeaver() {
		return leaver;
	}

	public void setLeaver(long leaver) {
		this.leaver = leaver;
	}

	public long getDeleted() {
		return deleted;
	}

	public void setDeleted(long deleted) {
		this.deleted = deleted;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
}
