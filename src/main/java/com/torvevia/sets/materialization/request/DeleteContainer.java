package com.torvevia.sets.materialization.request;

/**
 * This class stores the Delete Container request
 *
 */
public class DeleteContainer extends SetsContainerRequest {
	
	/**
	 * Targets the whole container, so it carries no object identifier.
	 */
	@Override
	public RequestType getRequestType(){
		return RequestType.DELETE_CONTAINER;
	}
}
