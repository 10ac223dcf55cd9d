/* Stand-in for the metadata services' connection server service: jobs and database parameters of a solved connection. */
package com.torvevia.mds.services.relational;

import com.sap.connectivity.foundation.api.CSException;
import com.torvevia.connectionserver.ConnectionServer;
import com.torvevia.connectionserver.JobPropertySet;
import com.torvevia.connectionserver.PropertySet;

import java.util.logging.Logger;

public class CsService {
	private static volatile boolean doCsExLogon;

	/** With the extended logon on, each job traces the user and connection string it logs on with. */
	public static void setDoCsExLogon(boolean on) {
		doCsExLogon = on;
	}

	/** Opens an auto-commit job on the connection, logged on with its credentials. */
	public Job createJob(SolvedRelationalConnection connection) throws CSException {
		if (connection == null) throw new CSException("No connection");
		ConnectionServer server = ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);
		ConnectionServer.registerLogon(connection.getConnectionString(), connection.getUser(), connection.getPassword());
		if (doCsExLogon) {
			Logger.getLogger(CsService.class.getName()).info("Logon of " + connection.getUser() + " on " + connection.getConnectionString());
		}
		JobPropertySet properties = server.JobProfile(connection.getNetworkLayer(), connection.getDataBase()).Properties();
		properties.setProperty("TRANSACTION_TYPE", PropertySet.TransactionType.AutoCommit);
		return new Job(server.CreateJob(connection.getConnectionString(), connection.getNetworkLayer(), connection.getDataBase(), properties));
	}

	/** The parameters of the connection's database: its date format by database family. */
	public PrmProperties getPRMProperties(SolvedRelationalConnection connection) throws CSException {
		if (connection == null || connection.getDataBase() == null) throw new CSException("No database for the connection");
		String dataBase = connection.getDataBase().toUpperCase();
		return new PrmProperties(dataBase.contains("ORACLE") ? "dd-MM-yyyy HH:mm:ss" : "yyyy-MM-dd HH:mm:ss");
	}
}
