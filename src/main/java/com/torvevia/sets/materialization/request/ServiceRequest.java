package com.torvevia.sets.materialization.request;

/**
 * This is the base class for all Request object
 *
 */
public abstract class ServiceRequest {

	/**
	 * Stays UNKNOWN here. The reported type always comes from the getRequestType overrides.
	 */
	RequestType requestType = RequestType.UNKNOWN;
	String serializedSession;
	
	public String getSerializedSession(){
		return serializedSession;
	}

	public void setSerializedSession(String serializedSession){
		this.serializedSession = serializedSession;
	}

	public abstract RequestType getRequestType(); 
	
}
