/*
 * Holds a set's metadata after a build as plain mutable fields, plus two collections that the
 * caller fills in place. There are no setters for the collections, so step and history updates are
 * added through the live map and list that the getters return. XMLSetUpdateSerializer reads an
 * update top to bottom: the scalar fields become SET_UPDATE attributes, then come the step updates
 * and then the history updates, each in collection order.
 */
package com.torvevia.sets.services.metadata.impl;

import com.torvevia.sets.services.metadata.IHistoryUpdate;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.IStepUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain holder of a set update; step updates keep their insertion order.
 */
public class SetUpdate implements ISetUpdate {

	private String uuid;
	private String setName;
	private String setPath;
	private String membershipTableName;
	private long count;
	private long noOfRebuilds;
	private Date lastRefreshDate;
	private int lastRefreshedPeriodSeq;
	/**
	 * A LinkedHashMap keeps steps in the order their keys were first put, which is the order the
	 * STEP_UPDATE elements are written; putting an existing key again replaces its value but keeps
	 * its place.
	 */
	private final Map<String, IStepUpdate> stepUpdates = new LinkedHashMap<String, IStepUpdate>();
	/**
	 * History entries keep the order in which they were added, and a duplicate stays a separate
	 * entry.
	 */
	private final List<IHistoryUpdate> historyUpdates = new ArrayList<IHistoryUpdate>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetPath() {
		return setPath;
	}

	public void setSetPath(String setPath) {
		this.setPath = setPath;
	}

	public String getMembershipTableName() {
		return membershipTableName;
	}

	public void setMembershipTableName(String membershipTableName) {
		this.membershipTableName = membershipTableName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getNoOfRebuilds() {
		return noOfRebuilds;
	}

	public void setNoOfRebuilds(long noOfRebuilds) {
		this.noOfRebuilds = noOfRebuilds;
	}

	public Date getLastRefreshDate() {
		return lastRefreshDate;
	}

	public void setLastRefreshDate(Date lastRefreshDate) {
		this.lastRefreshDate = lastRefreshDate;
	}

	public int getLastRefreshedPeriodSeq() {
		return lastRefreshedPeriodSeq;
	}

	public void setLastRefreshedPeriodSeq(int lastRefreshedPeriodSeq) {
		this.lastRefreshedPeriodSeq = lastRefreshedPeriodSeq;
	}

	public Map<String, IStepUpdate> getStepUpdates() {
		return stepUpdates;
	}

	public List<IHistoryUpdate> getHistoryUpdates() {
		return historyUpdates;
	}
}
