/* Stand-in for the metadata services' base connection solver: the session a solver works for and its connection server service. */
package com.torvevia.mds.services.solver;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.relational.CsService;

public abstract class AbstractConnectionSolver implements IConnectionSolver {
	/** Thrown when a solver is used after its session has gone. */
	public static class SolverDisposedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final ManagedSession session;
	private final CsService csService = new CsService();

	protected AbstractConnectionSolver(ManagedSession session) {
		this.session = session;
	}

	@Override
	public CsService getCSService() {
		return csService;
	}

	@Override
	public ManagedSession getSession() {
		return session;
	}
}
