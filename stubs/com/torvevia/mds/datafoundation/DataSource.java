/* Stand-in for the semantic layer's relational data source: connection string (a JDBC URL), user, password, database
   name (e.g. "H2", "Oracle 12c", "SAP HANA"), network layer ("JDBC") and business name of the connection. */

package com.torvevia.mds.datafoundation;

public class DataSource {
	private String businessName;
	private String connectionString;
	private String user;
	private String password;
	private String databaseName;
	private String networkLayer = "JDBC";

	public String getBusinessName() { return businessName; }
	public void setBusinessName(String businessName) { this.businessName = businessName; }
	public String getConnectionString() { return connectionString; }
	public void setConnectionString(String connectionString) { this.connectionString = connectionString; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
	public String getNetworkLayer() { return networkLayer; }
}
