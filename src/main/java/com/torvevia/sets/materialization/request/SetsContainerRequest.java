/*
 * A request addressed to one sets container by GUID, adding the GUID to the serialized session
 * held by ServiceRequest; it reports CONTAINERS_SETS unless a subclass overrides the type.
 */
package com.torvevia.sets.materialization.request;

public class SetsContainerRequest extends ServiceRequest{

	private String setContainerGUID;
	
	public String getSetContainerGUID(){
		return setContainerGUID;
	}

	public void setSetContainerGUID(String setContainerGUID){
		this.setContainerGUID = setContainerGUID;
	}
	
	@Override
	public RequestType getRequestType() {
		return RequestType.CONTAINERS_SETS; 
	}
}
