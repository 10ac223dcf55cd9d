package com.torvevia.sets.materialization.request;

/**
 * This class represents the request for the progress of a task queued in a set container.
 *
 */
public class CheckProgressRequest extends SetsContainerRequest {

	private String taskIdentifier;

	public String getTaskIdentifier(){
		return taskIdentifier;
	}

	public void setTaskIdentifier(String taskIdentifier){
		this.taskIdentifier = taskIdentifier;
	}

	@Override
	public RequestType getRequestType(){
		return RequestType.CHECK_PROGRESS;
	}
}
