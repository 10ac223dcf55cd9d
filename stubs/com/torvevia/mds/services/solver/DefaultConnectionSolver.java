/* Stand-in for the metadata services' default connection solver: a data source's JDBC URL, credentials, database and
   network layer become a solved connection, whose logon the connection server then uses. */
package com.torvevia.mds.services.solver;

import com.torvevia.connectionserver.ConnectionServer;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.datafoundation.DataSource;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;

public class DefaultConnectionSolver extends AbstractConnectionSolver {

	public DefaultConnectionSolver(ManagedSession session) {
		super(session);
	}

	@Override
	public SolvedRelationalConnection solveRelational(DataSource dataSource) {
		if (dataSource == null || dataSource.getConnectionString() == null || dataSource.getConnectionString().isEmpty()) {
			throw new IllegalArgumentException("The data source has no connection string");
		}
		String networkLayer = dataSource.getNetworkLayer() == null || dataSource.getNetworkLayer().isEmpty() ? ConnectionServer.JDBC
				: dataSource.getNetworkLayer();
		ConnectionServer.registerLogon(dataSource.getConnectionString(), dataSource.getUser(), dataSource.getPassword());
		return new SolvedRelationalConnection(dataSource.getBusinessName(), networkLayer, dataSource.getDatabaseName(),
				dataSource.getConnectionString(), dataSource.getUser(), dataSource.getPassword());
	}
}
