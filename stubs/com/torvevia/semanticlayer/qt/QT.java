/* Stand-in for the query technique entry point: gives query generation services over a universe. */
package com.torvevia.semanticlayer.qt;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.universe.Universe;

public class QT {
	public QueryGenerationService newQueryGenerationService(Universe universe, IConnectionSolver solver) {
		return new QueryGenerationService(universe, solver);
	}
}
