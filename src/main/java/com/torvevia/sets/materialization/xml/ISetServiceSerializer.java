package com.torvevia.sets.materialization.xml;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.sets.materialization.request.ServiceRequest;
import com.torvevia.sets.materialization.task.TaskStatus;

import java.util.List;

/**
 * An interface for the Set Service serialize manager among several protocol (as for exemple XML, JSON...)
 * 
 *
 */
public interface ISetServiceSerializer {

	/**
	 * Deserialized requestXML in a ServiceRequest
	 * @param requestXML
	 * @return ServiceRequest
	 * @throws Exception 
	 */
	public ServiceRequest getRequest(String requestXML) throws Exception;
	
	
	/**
	 * Returns the Serialized Biusiness Segmentation session (as for exemple Biusiness Objects XCSS session)
	 * @param requestXML
	 * return String  
	 * @throws Exception 
	 */
	public String getSerializedSession(String requestXML) throws Exception;

	
	/**
	 * Serializes a Business Segmentation
	 * @param buisnessSegmentation
	 * @return String serialized response 
	 * @throws Exception 
	 */
	public String serializeGetSets(BusinessSegmentation buisnessSegmentation) throws Exception;

	/**
	 * Creates the SERVICE_RESPONSE tag to be consumed by the 
	 * API executing the request
	 * @return
	 */
	public String getResponse(String requestResponse) throws Exception;

	/**
	 * Serializes a throwable
	 * as an error response
	 * @param t Throwable
	 * @return String serialized error
	 */
	public String serializeError(Throwable t);

	/**
	 * Serializes the checkTaskStatus results
	 * @param taskIdentifier
	 * @param status the status of the task
	 * @param numOfBuilds the number of builds finalized for the task
	 * @param taskResult
	 * @param sqlStatments
	 * @param exception
	 * @return
	 * @throws Exception 
	 */
	public String serializeCheckTaskStatus(String taskIdentifier, TaskStatus status, int numOfBuilds, String taskResult, Throwable exception, List<String> sqlStatments) throws Exception;

	
}
