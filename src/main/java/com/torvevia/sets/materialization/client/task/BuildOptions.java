package com.torvevia.sets.materialization.client.task;

/**
 * Options of a build request: the number of builds, whether the executed SQL is sent back, and the
 * serialized sets the built set depends on.
 */
public class BuildOptions {

	/**
	 * One build unless set.
	 */
	private int numOfBuilds = 1;
	private boolean retrieveSQL = false;
	/**
	 * Null when no dependency is sent.
	 */
	private String serializedDependancies;

	public int getNumOfBuilds() {
		return numOfBuilds;
	}

	public void setNumOfBuilds(int numOfBuilds) {
		this.numOfBuilds = numOfBuilds;
	}

	public boolean isRetrieveSQL() {
		return retrieveSQL;
	}

	public void setRetrieveSQL(boolean retrieveSQL) {
		this.retrieveSQL = retrieveSQL;
	}

	public String getSerializedDependancies() {
		return serializedDependancies;
	}

	public void setSerializedDependancies(String serializedDependancies) {
		this.serializedDependancies = serializedDependancies;
	}
}
