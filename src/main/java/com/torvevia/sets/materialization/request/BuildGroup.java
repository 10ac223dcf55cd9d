package com.torvevia.sets.materialization.request;

/**
 * This class stores information related to Build multiple set requests that are associated with a group
 *
 */
public class BuildGroup extends BuildSet{
	/**
	 * Defaults to false. This class only stores the flag.
	 */
	boolean isScheduling = false;

	@Override
	public RequestType getRequestType(){
		return RequestType.BUILD_GROUP; 
	}

	public boolean isScheduling(){
		return isScheduling;
	}

	public void setScheduling(boolean isScheduling){
		this.isScheduling = isScheduling;
	}

}
