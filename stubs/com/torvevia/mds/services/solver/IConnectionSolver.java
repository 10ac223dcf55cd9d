/* Stand-in for the metadata services' connection solver: solves a universe's data source for a session. */
package com.torvevia.mds.services.solver;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.datafoundation.DataSource;
import com.torvevia.mds.services.relational.CsService;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;

public interface IConnectionSolver {
	SolvedRelationalConnection solveRelational(DataSource dataSource);

	CsService getCSService();

	ManagedSession getSession();
}
