/*
 * Five execution kinds as bare constants, with no fields or behavior.
 */
package com.torvevia.sets.rebuildservice.query;

public enum SetExecutionType {
	
	INTERMEDIATE, 
 USER_DATA, 
 POST_EXECUTION, 
 PRE_EXECUTION,
	
	EXECUTE_UPDATE;

}
