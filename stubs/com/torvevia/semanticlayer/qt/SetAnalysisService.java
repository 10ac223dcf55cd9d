/* Stand-in for the query technique set analysis service: the default owner (schema) and qualifier (catalog) of the
   tables a universe's connection creates. */
package com.torvevia.semanticlayer.qt;

import com.torvevia.mds.datafoundation.DataFoundation;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.universe.Universe;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SetAnalysisService {
	/** Gives the service of a universe. */
	public static final class FactoryProducer {
		private static final FactoryProducer INSTANCE = new FactoryProducer();

		public static FactoryProducer instance() {
			return INSTANCE;
		}

		public SetAnalysisService getService(Universe universe, IConnectionSolver solver) {
			if (universe.getBindingSets().isEmpty() || universe.getBindingSets().get(0).getDataFoundation() == null)
				throw new IllegalArgumentException("The universe has no data foundation");
			return new SetAnalysisService(universe.getBindingSets().get(0).getDataFoundation(), solver);
		}
	}

	private final DataFoundation dataFoundation;
	private final IConnectionSolver solver;

	SetAnalysisService(DataFoundation dataFoundation, IConnectionSolver solver) {
		this.dataFoundation = dataFoundation;
		this.solver = solver;
	}

	/** The schema: the connection's current one. */
	public String getDefaultOwner(boolean fromDatabase) {
		try (Connection connection = connect()) {
			return connection.getSchema();
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot read the default owner: " + e.getMessage(), e);
		}
	}

	/** The catalog: the connection's current one. */
	public String getDefaultQualifier(boolean fromDatabase) {
		try (Connection connection = connect()) {
			return connection.getCatalog();
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot read the default qualifier: " + e.getMessage(), e);
		}
	}

	private Connection connect() throws SQLException {
		SolvedRelationalConnection connection = solver.solveRelational(dataFoundation.getDataSource());
		return DriverManager.getConnection(connection.getConnectionString(), connection.getUser(), connection.getPassword());
	}
}
