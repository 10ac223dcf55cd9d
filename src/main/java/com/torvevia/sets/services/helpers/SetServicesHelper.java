package com.torvevia.sets.services.helpers;

import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.services.SetServiceException;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.sql.SyntaxManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The database of a universe as the sets services reach it: its solved connection, its SQL syntax and JDBC
 * connections to it.
 */
public class SetServicesHelper {

	private final SolvedRelationalConnection connection;
	private final ISyntax syntax;

	private SetServicesHelper(SolvedRelationalConnection connection, ISyntax syntax) {
		this.connection = connection;
		this.syntax = syntax;
	}

	/**
	 * Solves the universe's connection and picks its syntax.
	 * 
	 * @throws SetRebuildServiceException when the connection or its syntax cannot be resolved
	 */
	public static SetServicesHelper Initialize(Universe universe, IConnectionSolver solver) throws SetRebuildServiceException {
		SolvedRelationalConnection connection = SetRebuildServiceHelper.getSolvedConnection(universe, solver);
		try {
			return new SetServicesHelper(connection, new SyntaxManager(universe, connection, solver).getSyntax());
		}
		catch (SetServiceException e) {
			throw new SetRebuildServiceException(e);
		}
	}

	/**
	 * Opens a new JDBC connection to the universe's database; the caller closes it.
	 */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(connection.getConnectionString(), connection.getUser(), connection.getPassword());
	}

	public ISyntax getSyntax() {
		return syntax;
	}

	public SolvedRelationalConnection getSolvedConnection() {
		return connection;
	}
}
