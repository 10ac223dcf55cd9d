package com.torvevia.sets.materialization.request;

/**
 * This is an abstract class for Set object requests such as EMPTY, BUILD and so on.
 *
 */
public abstract class BasicSetRequest extends SetsContainerRequest{
	/**
	 * Identifies the set object the request acts on. The setter names its parameter setIdentifier.
	 */
	String objectIdentifier;
	/**
	 * False unless the caller sets it.
	 */
	boolean isRetrieveSQLStatements = false;


	public String getObjectIdentifier(){
		return objectIdentifier;
	}

	public void setObjectIdentifier(String setIdentifier){
		this.objectIdentifier = setIdentifier;
	}

	public boolean isRetrieveSQLStatements(){
		return this.isRetrieveSQLStatements;
	}

	public void setRetrieveSQLStatements(boolean isRetrieveSQLStatements){
		this.isRetrieveSQLStatements = isRetrieveSQLStatements;
	}

	@Override
	public abstract RequestType getRequestType(); 
}
