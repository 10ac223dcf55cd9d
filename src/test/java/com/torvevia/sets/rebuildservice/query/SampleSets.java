/*
 * Builds the fixture shared by the query and service tests: it installs a fresh sample database,
 * loads the sample container and universe through an in-memory managed session, and creates the
 * membership table in the syntax the handler picks for that universe. The session, solver,
 * container and universe are public fields that handler() and the tests reuse, while members()
 * reads rows straight from the repository.
 */
package com.torvevia.sets.rebuildservice.query;

import java.util.List;
import java.util.Locale;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.consumption.UniverseProviderService;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.repository.memory.MemorySessionManager;
import com.torvevia.mds.services.solver.DefaultConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.metadata.MetaDataUpdateHandler;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.table.DataType;

/** Test fixture: the sample container and universe on a fresh copy of the customer database, with its membership table (public for the tests of other packages). */
public final class SampleSets {
	/**
	 * The table that the constructor creates and members() reads.
	 */
	public static final String MEMBERSHIP_TABLE = "SETS_CUSTOMERS_MT";

	public final SampleRepository repository;
	public final ManagedSession session = new MemorySessionManager.MemorySession("test", null, Locale.ROOT);
	public final IConnectionSolver solver = new DefaultConnectionSolver(session);
	public final BusinessSegmentation segmentation;
	public final Universe universe;

	public SampleSets() throws Exception {
		repository = SampleRepository.install();
		segmentation = loadSegmentation();
		universe = ((UniverseProviderService) session.getService(UniverseProviderService.class))
				.getUniverse(ResourceID.create(SampleRepository.UNIVERSE), true, false);
		// A null set is enough here, since only the ad hoc creation script runs.
		QueryExecutionHandler handler = handler(null);
		// Runs after the universe and container are loaded, because handler() passes both to
		// Initialize.
		handler.executeAdHocQuery(MTSQLHelper.getMembershipTableScript(handler.getSyntax(), MEMBERSHIP_TABLE, DataType.NUMERIC));
	}

	/** A new instance of the sample container. */
	public BusinessSegmentation loadSegmentation() throws Exception {
		// Changes a test makes to the returned copy leave the segmentation field untouched.
		return ((SetsProviderService) session.getService(SetsProviderService.class))
				.getBusinessSegmentation(ResourceID.create(SampleRepository.CONTAINER), true);
	}

	public BusinessSet set(String identifier) {
		// Comes from the shared segmentation, so any change a test makes persists for this
		// fixture's lifetime.
		return segmentation.getSetFromIdentifier(identifier);
	}

	/** The handler as a build sets it up. */
	QueryExecutionHandler handler(BusinessSet set) throws Exception {
		QueryExecutionHandler handler = SetRebuildServiceHelper.Initialize(universe, segmentation, solver);
		// The metadata handler is tied to the given set, which may be null, and to this handler.
		handler.setMetaDataUpdateHandler(new MetaDataUpdateHandler(set, handler));
		return handler;
	}

	/** Every membership row of the set, current or not, by id. */
	public List<Long> members(String setIdentifier) throws Exception {
		// Unlike the end-to-end test's query, this one applies no edate filter, so rows of earlier
		// periods are counted too.
		return repository.longs("SELECT id FROM " + MEMBERSHIP_TABLE + " WHERE set_uuid = '" + setIdentifier + "' ORDER BY id");
	}
}
