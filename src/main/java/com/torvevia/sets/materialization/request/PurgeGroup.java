package com.torvevia.sets.materialization.request;

/**
 * This class represents the request to Purge a group
 *
 */
public class PurgeGroup extends BasicSetRequest {
	
	/**
	 * This field has no accessor and is reachable only within the package.
	 */
	String SubjectIdentifier;
	
		@Override
		public RequestType getRequestType(){
			return RequestType.PURGE_GROUP;
		}
}
