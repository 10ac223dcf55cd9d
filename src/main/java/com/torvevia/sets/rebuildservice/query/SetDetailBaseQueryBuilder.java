/*
 * Abstract base for set-detail query builders: it holds the segmentation, set, query handler,
 * alias generator, syntax and membership table name that subclasses use in buildQueryString. The
 * rebuild flag is taken from the set's rebuild count at construction. The temp-table flag follows
 * the name passed to setTempTable.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class SetDetailBaseQueryBuilder {
	private BusinessSet set = null;
	private BusinessSegmentation segmentation = null;
	private QueryExecutionHandler queryHandler = null;
	private AliasGenerator aliasGen = null;
	private String tempTable = "";
	private boolean isUsingTempTable = false;
	private boolean isRebuild = false;
	private String setMembershipTableName = "";
	private ISyntax syntax = null;

	public SetDetailBaseQueryBuilder(BusinessSegmentation inSegmentation, BusinessSet inSet, QueryExecutionHandler inQueryHandler, AliasGenerator inAliasGen, ISyntax syntax, String m13nTableName) {
		this.segmentation = inSegmentation;
		this.set = inSet;
		this.queryHandler = inQueryHandler;
		this.aliasGen = inAliasGen;
		this.syntax = syntax;
		
		if (inSet != null) {
			// A set with at least one earlier rebuild, such as a count of 1, marks this build as a
			// rebuild; a null set leaves the flag false. setSet does not recompute it.
			isRebuild = this.set.getNoOfRebuilds() > 0;
		}
		
		setMembershipTableName = m13nTableName;
	}
	
	public BusinessSegmentation getSegmentation() {
		return segmentation;
	}
	
	public ISyntax getSyntax() {
		return syntax;
	}

	public String getSetMembershipTableName() {
		return setMembershipTableName;
	}
	
	protected abstract void buildQueryString(String sql) throws SetRebuildServiceException;

	public BusinessSet getSet() {
		return set;
	}

	public void setSet(BusinessSet inSet) {
		set = inSet;
	}

	public String getTempTable() {
		return tempTable;
	}

	public void setTempTable(String inTempTable) {
		// An empty name clears the flag and any other name sets it; a null argument throws before
		// either field changes.
		isUsingTempTable = !inTempTable.equals("");
		tempTable = inTempTable;
	}

	public QueryExecutionHandler getQueryHandler() {
		return queryHandler;
	}

	public void setQueryHandler(QueryExecutionHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	public AliasGenerator getAliasGen() {
		return aliasGen;
	}

	public void setAliasGen(AliasGenerator inAliasGen) {
		aliasGen = inAliasGen;
	}

	/**
	 * Each call returns a new formatter, so callers never share a SimpleDateFormat, which is not
	 * thread-safe. Times are formatted in UTC, so epoch 0 gives 1970-01-01 00:00:00.
	 */
	public static DateFormat getDateFormat() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return dateFormat;
	}

	public boolean isUsingTempTable() {
		return isUsingTempTable;
	}

	public boolean isRebuild() {
		return isRebuild;
	}

	public void setRebuild(boolean isRebuild) {
		this.isRebuild = isRebuild;
	}

}
