/* Stand-in for the metadata services' solved relational connection: a data source solved to what a job needs. */
package com.torvevia.mds.services.relational;

public class SolvedRelationalConnection {
	private final String businessName;
	private final String networkLayer;
	private final String dataBase;
	private final String connectionString;
	private final String user;
	private final String password;

	public SolvedRelationalConnection(String businessName, String networkLayer, String dataBase, String connectionString, String user,
			String password) {
		this.businessName = businessName;
		this.networkLayer = networkLayer;
		this.dataBase = dataBase;
		this.connectionString = connectionString;
		this.user = user;
		this.password = password;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getNetworkLayer() {
		return networkLayer;
	}

	public String getDataBase() {
		return dataBase;
	}

	/** The JDBC URL of the database. */
	public String getConnectionString() {
		return connectionString;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
