package com.torvevia.sets.materialization.request;

/**
 * This class represents the request to Empty a set
 *
 */
public class EmptySet extends BasicSetRequest {

	/**
	 * Set only through setSubjectIdentifier. It is null until then.
	 */
	String SubjectIdentifier;
		
	public String getSubjectIdentifier(){
		return SubjectIdentifier;
	}

	public void setSubjectIdentifier(String subjectIdentifier){
		SubjectIdentifier = subjectIdentifier;
	}

	@Override
	public RequestType getRequestType(){
		return RequestType.EMPTY_SET;
	}
}
