package com.torvevia.sets.services.sql;

import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.services.SetServiceException;

/**
 * Picks the SQL syntax of a universe's database by the database name of its solved connection.
 */
public class SyntaxManager {
	private final ISyntax syntax;

	/**
	 * Without a connection, the universe's data source is solved with the solver.
	 * 
	 * @throws SetServiceException when the connection or its database name cannot be read
	 */
	public SyntaxManager(Universe universe, SolvedRelationalConnection connection, IConnectionSolver solver) throws SetServiceException {
		try {
			if (connection == null && universe != null && solver != null) {
				connection = SetRebuildServiceHelper.getSolvedConnection(universe, solver);
			}
		}
		catch (RuntimeException e) {
			throw new SetServiceException("Cannot solve the connection of the universe", e);
		}
		if (connection == null || connection.getDataBase() == null || connection.getDataBase().trim().isEmpty()) {
			throw new SetServiceException("Cannot read the database of the connection");
		}
		String dataBase = connection.getDataBase().toUpperCase();
		if (dataBase.contains("ORACLE")) {
			syntax = new OracleSyntax();
		}
		else if (dataBase.contains("HANA")) {
			syntax = new SAPHANASyntax();
		}
		else {
			syntax = new GenericSyntax();
		}
	}

	public ISyntax getSyntax() {
		return syntax;
	}
}
