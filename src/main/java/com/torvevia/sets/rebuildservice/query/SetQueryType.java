package com.torvevia.sets.rebuildservice.query;

/**
 * Various type of queries for executing segmentation
 */
public enum SetQueryType {
	
	USERDATA, 
	
	JOINERS, 
	
	/**
	 * LEAVERS tags the update that closes rows whose ids are gone from the temp table.
	 */
	LEAVERS, 
	
	DELETED, 
	
	ADHOC,
	USER_DB,
	MEMORY_DB,
	MEMBERSHIP_DB

}
