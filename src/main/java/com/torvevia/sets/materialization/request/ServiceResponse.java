package com.torvevia.sets.materialization.request;

/**
 * This class is used as response to request made by the client
 *
 */
public abstract class ServiceResponse {

	ServiceRequest request;
	
	public ServiceRequest getRequest(){
		return this.request;
	}
	
	public void setRequest(ServiceRequest request){
		this.request = request;
	}
	
	/**
	 * Throws NullPointerException when no request has been set.
	 */
	public RequestType getRequestType(){
		return request.getRequestType(); 
	}

	
}
