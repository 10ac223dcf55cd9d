/* Stand-in for the connection server: its environment and job factory, running jobs through JDBC
   (DriverManager.getConnection(url, user, password)); the logon of a connection string is registered by the connection solver. */
package com.torvevia.connectionserver;

import com.sap.connectivity.foundation.api.CSException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionServer implements JobFactory, Environment {
	public enum ImplementationID { csEX }

	/** The only network layer this server drives. */
	public static final String JDBC = "JDBC";

	private static final ConnectionServer INSTANCE = new ConnectionServer();
	private static final Map<String, String[]> LOGONS = new ConcurrentHashMap<>();

	public static ConnectionServer getInstance(ImplementationID id) throws CSException {
		if (id != ImplementationID.csEX) throw new CSException("Unknown connection server implementation " + id);
		return INSTANCE;
	}

	/** Records the user and password that jobs on this connection string log on with. */
	public static void registerLogon(String connectionString, String user, String password) {
		LOGONS.put(connectionString, new String[] { user, password });
	}

	@Override
	public Profile JobProfile(String networkLayer, String database) throws CSException {
		checkNetworkLayer(networkLayer);
		JobPropertySet properties = new JobPropertySet();
		properties.setProperty("TRANSACTION_TYPE", PropertySet.TransactionType.AutoCommit);
		// a JDBC job can give dates as text in the locale's patterns
		properties.setProperty("DATEFORMAT_AVAILABLE", Boolean.TRUE);
		properties.setProperty("TIMESTAMPFORMAT_AVAILABLE", Boolean.TRUE);
		return () -> properties;
	}

	@Override
	public Job CreateJob(String connectionString, String networkLayer, String database, JobPropertySet properties) throws CSException {
		checkNetworkLayer(networkLayer);
		if (connectionString == null || connectionString.isEmpty()) throw new CSException("No connection string for " + database);
		String[] logon = LOGONS.getOrDefault(connectionString, new String[2]);
		Connection connection = null;
		try {
			connection = DriverManager.getConnection(connectionString, logon[0], logon[1]);
			return new Job(connection, properties);
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ignored) {
					// the first failure is the one reported
				}
			}
			throw new CSException(e.getMessage(), e);
		}
	}

	private static void checkNetworkLayer(String networkLayer) throws CSException {
		if (!JDBC.equalsIgnoreCase(networkLayer)) throw new CSException("Unsupported network layer " + networkLayer);
	}
}
