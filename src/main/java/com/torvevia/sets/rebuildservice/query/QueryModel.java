/*
 * Carries one rebuild statement: its SQL, query type and row count, an optional result table, temp
 * table and step, and the listeners it notifies. QueryExecutionHandler stores the row count after
 * running the SQL and then calls fireQueryEventProcessed, which dispatches on the query type to
 * the matching listener callback.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.dsl.services.data.datatable.DataTable;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.sets.rebuildservice.ISetsRebuildListener;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;

import java.util.ArrayList;
import java.util.List;

public class QueryModel {
	private String sql = "";
	/**
	 * Replaced by the constructor argument, so this default only shows the field's type.
	 */
	private SetQueryType setQueryType = SetQueryType.ADHOC;
	/**
	 * Holds -1 until a statement has run and its count is stored.
	 */
	private long rowsAffected = -1;
	private DataTable dataTable= null;
	private boolean isSuccess = false;
	private String tempTable = "";
	private BusinessStep step;
	
	private List<ISetsRebuildListener> listeners = new ArrayList<ISetsRebuildListener>();

	public QueryModel(SetQueryType inQueryType) {
		this.setQueryType = inQueryType;
	}
	
	public BusinessStep getStep() {
		return step;
	}

	public void setStep(BusinessStep step) {
		this.step = step;
	}

	public String getTempTable() {
		return tempTable;
	}

	public void setTempTable(String tempTable) {
		this.tempTable = tempTable;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	public SetQueryType getSetQueryType() {
		return setQueryType;
	}

	public void setSetQueryType(SetQueryType setQueryType) {
		this.setQueryType = setQueryType;
	}

	public long getRowsAffected() {
		return rowsAffected;
	}

	public void setRowsAffected(long rowsAffected) {
		this.rowsAffected = rowsAffected;
	}

	/**
	 * The contains check keeps each listener registered once, so each event reaches it once.
	 */
	public void addSetsRebuildListener(ISetsRebuildListener inListener) {
		if (!listeners.contains(inListener))
			listeners.add(inListener);
	}

	public void removeSetsRebuildListener(ISetsRebuildListener inListener) {
		if (listeners.contains(inListener))
			listeners.remove(inListener);
	}
	
	/**
	 * ADHOC calls adHocProcessed, DELETED calls deleteProcessed, JOINERS calls joinersProcessed
	 * and LEAVERS calls leaversProcessed on each listener in registration order; a type not listed
	 * in the switch fires nothing.
	 */
	public void fireQueryEventProcessed(QueryExecutionHandler inQueryExecutionHandler) throws SetRebuildServiceException {
		switch (getSetQueryType()) {
			case ADHOC: fireAdHocProcessed();break;
			case DELETED: fireDeletedProcessed(); break;
			case JOINERS: fireJoinersProcesses(); break;
			case LEAVERS: fireLeaversProcessed(); break;
		}
	}

	private void fireLeaversProcessed() {
		for (ISetsRebuildListener listener : listeners) {
			listener.leaversProcessed(this);
		}
	}

	private void fireJoinersProcesses() {
		for (ISetsRebuildListener listener : listeners) {
			listener.joinersProcessed(this);
		}
	}

	private void fireDeletedProcessed() {
		for (ISetsRebuildListener listener : listeners) {
			listener.deleteProcessed(this);
		}
	}

	private void fireAdHocProcessed() {
		for (ISetsRebuildListener listener : listeners) {
			listener.adHocProcessed(this);
		}
	}	
}
