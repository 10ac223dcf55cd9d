/*
 * A request to build one set: it adds a build count, default 0, and serialized dependencies to the
 * object identifier and SQL flag inherited from BasicSetRequest, and reports BUILD_SET unless a
 * subclass overrides the type.
 */
package com.torvevia.sets.materialization.request;

/**
 * This class stores information related to Build set requests
 *
 */
public class BuildSet extends BasicSetRequest{

	int numberOfBuilds;
	String serializedDependancies;
	
	public int getNumberOfBuilds(){
		return this.numberOfBuilds;
	}
	
	public void setNumberOfBuilds(int numberOfBuilds){
		this.numberOfBuilds = numberOfBuilds;
	}

	@Override
	public RequestType getRequestType(){
		return RequestType.BUILD_SET; 
	}

	public String getSerializedDependancies(){

		return serializedDependancies;
	}

	public void setSerializedDependancies(String serializedDependancies){

		this.serializedDependancies = serializedDependancies;
	}
	

}
