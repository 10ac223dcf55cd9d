/*
 * Runs the materialization service end to end, through the example's commands and through direct
 * buildSet calls, and checks both the progress callbacks and the rows left in SETS_CUSTOMERS_MT. A
 * static latch is shared by the captured output stream and an H2 trigger on CUSTOMERS: held() sets
 * it, the first printed RUNNING opens it, and held() clears it again in finally. The fixture
 * database, example registration, logon and server start happen once for the class, so every test
 * shares the same data and container state. Tests that switch on the local option restore it in
 * finally.
 */
package com.torvevia.sets.rebuildservice.m13n;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.h2.api.Trigger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.example.SetsExample;
import com.torvevia.mds.services.solver.DefaultConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.VisualDataObject;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent;
import com.torvevia.sets.rebuildservice.IMaterializationManager.M13NOperation;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.internal.Options;
import com.torvevia.sets.rebuildservice.query.SampleSets;

/**
 * The managed service as the example joins it: ISetRebuildService of a managed session, called with an event whose
 * listener is the example's, through the materialization client, the ORB and SetMaterializationService (or locally),
 * on an in-memory copy of the sample database. A build on the processing server is held on its first read of
 * CUSTOMERS until the listener has seen RUNNING, so the one-second poll sees it running.
 */
class M13NServiceTest {
	/**
	 * CURRENT is appended to a WHERE clause, so it starts with AND; it keeps only rows whose edate
	 * equals that fixed timestamp, which members() treats as the current membership.
	 */
	private static final String MT = "SETS_CUSTOMERS_MT", CURRENT = " AND edate = TIMESTAMP '2999-12-31 00:00:00'";
	/**
	 * Expected ids, kept ascending because members() orders by id and assertEquals on lists also
	 * compares order.
	 */
	private static final List<Long> FR_DE = List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), NEWS = List.of(1L, 3L, 6L, 8L, 10L, 14L, 18L, 19L),
			FR_DE_SCORE = List.of(1L, 3L, 4L, 6L, 8L);
	/**
	 * Volatile because the trigger reads it on the database's thread while the test thread sets
	 * and clears it; null means reads are not held.
	 */
	private static volatile CountDownLatch gate;
	private static SampleRepository repository;
	private static IEnterpriseSession logon;
	/**
	 * Filled by out.println in arrival order and drained by callbacks().
	 */
	private final List<String> progress = new ArrayList<>();
	/** Keeps the progress part of each line the example's listener prints; the first RUNNING opens the gate. */
	private final PrintStream out = new PrintStream(OutputStream.nullOutputStream()) {
		@Override
		public void println(String line) {
			// Keeps the text after the first ": ", so "name: RUNNING, builds 0" becomes "RUNNING,
			// builds 0".
			progress.add(line.substring(line.indexOf(": ") + 2));
			// Copied to a local so that a concurrent clear between the null check and countDown
			// cannot cause a NullPointerException.
			CountDownLatch held = gate;
			// The latch starts at one, so the first RUNNING opens it and later ones count down an
			// open latch, which does nothing.
			if (held != null && line.contains(": RUNNING"))
				held.countDown();
		}
	};

	/** Before each SELECT on CUSTOMERS: waits while a gate is set (at most 10 s). */
	public static class Gate implements Trigger {
		@Override
		public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws java.sql.SQLException {
			// Local copy for the same reason as in println: held() may clear the field at any
			// moment.
			CountDownLatch held = gate;
			try {
				// The result of await is ignored, so after ten seconds the read goes on whether or
				// not RUNNING was seen.
				if (held != null)
					held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared; the read then proceeds unheld.
				Thread.currentThread().interrupt();
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// the sample fixture also creates the membership table
		repository = new SampleSets().repository;
		try (Connection connection = repository.connect(); Statement statement = connection.createStatement()) {
			// H2 instantiates the named class and calls fire before each SELECT on CUSTOMERS, so
			// Gate must be public and static; the binary name of a nested class contains dots and
			// a dollar sign, hence the quotes.
			statement.execute("CREATE TRIGGER SETS_TEST_GATE BEFORE SELECT ON CUSTOMERS CALL \"" + Gate.class.getName() + "\"");
		}
		SetsExample.register();
		logon = SetsExample.logon();
		// Runs after logon because startServer takes the session that logon returns.
		SetsExample.startServer(logon);
	}

	@BeforeEach
	void closeGate() {
		// Each test starts with reads unheld, whatever an earlier test left behind.
		gate = null;
	}

	private String run(String... command) throws Exception {
		// The example's listener writes to out, so its lines reach progress; the returned text is
		// the command's own result.
		return SetsExample.runCommand(logon, List.of(command), out);
	}

	/** Runs the command with the processing server's build held until the listener has seen RUNNING. */
	private String held(String... command) throws Exception {
		// A fresh latch each time, since a CountDownLatch cannot be reset once it reaches zero.
		gate = new CountDownLatch(1);
		try {
			return run(command);
		} finally {
			// Cleared even when the command throws, so later statements are never held for the
			// ten-second timeout.
			gate = null;
		}
	}

	/** Builds the set changed as given (so it is sent serialized), as the example calls the service. */
	private String buildChanged(String id, Consumer<BusinessSet> change) throws Exception {
		ManagedSession managed = SetsExample.managedSession(logon);
		IConnectionSolver solver = new DefaultConnectionSolver(managed);
		BusinessSegmentation segmentation = SetsExample.loadContainer(managed, SampleRepository.CONTAINER, solver);
		BusinessSet set = segmentation.getSetFromIdentifier(id);
		change.accept(set);
		// Set after the given change, so a no-op lambda, as in the second test, still yields a
		// changed set.
		set.setDefinition("v2");
		M13NEvent event = new M13NEvent(M13NOperation.BUILD);
		event.id = set.getIdentifier();
		event.segmentation = segmentation;
		// The example's listener on out, so this call's callbacks land in progress like those of
		// run().
		event.listeners = List.of(SetsExample.listener(out));
		// A failure surfaces as SetRebuildServiceException, which the failure tests expect.
		return ((ISetRebuildService) managed.getService(ISetRebuildService.class)).buildSet(segmentation, set, solver, event);
	}

	/** The callbacks so far, "STATUS, builds n" joined by "; ", then forgotten. */
	private String callbacks() {
		// For example, the entries RUNNING, builds 0 and COMPLETE, builds 0 join to "RUNNING,
		// builds 0; COMPLETE, builds 0".
		String all = String.join("; ", progress);
		// Cleared so that each assertion sees only the callbacks made since the previous call.
		progress.clear();
		return all;
	}

	private static List<Long> members(String set) throws Exception {
		// Only current rows, sorted so they compare directly with the expected lists.
		return repository.longs("SELECT id FROM " + MT + " WHERE set_uuid = '" + set + "'" + CURRENT + " ORDER BY id");
	}

	private static List<Long> tables() throws Exception {
		// Returns one row per table whose name starts with SETS, so an empty list means none is
		// left.
		return repository.longs("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'SETS%'");
	}

	private static void assertMatches(String regex, String actual) {
		// The actual text doubles as the failure message, and String.matches must match the whole
		// string.
		assertTrue(actual.matches(regex), actual);
	}

	@Test
	void buildSetSendsAnUnchangedSetByIdentifierAChangedOneSerializedAndEmptySetEmptiesIt() throws Exception {
		String update = held("buildSet", SampleRepository.CONTAINER, "set_fr_de");
		// The gate guarantees a first RUNNING; further RUNNING polls may or may not appear before
		// the two COMPLETE entries.
		assertMatches("RUNNING, builds 0; (RUNNING, builds 0; )*COMPLETE, builds 0; COMPLETE, builds 0", callbacks());
		// COUNT 9 in the returned update matches the nine ids of FR_DE.
		assertTrue(update.contains("COUNT=\"9\"") && update.endsWith("</SET_UPDATE>"), update);
		assertEquals(FR_DE, members("set_fr_de"));

		// only the sent definition says France alone
		buildChanged("set_fr_de", set -> ((VisualDataObject) set.getSteps().get(0).getDetails().get(0)).getVdObjectValues().remove(1));
		// Not held, so the number of callbacks before the final COMPLETE varies and ".*" absorbs
		// them.
		assertMatches(".*COMPLETE, builds 0", callbacks());
		assertEquals(List.of(1L, 2L, 3L, 4L, 5L), members("set_fr_de"));

		assertEquals("France and Germany: has been purged", run("emptySet", SampleRepository.CONTAINER, "set_fr_de"));
		assertMatches("((QUEUED|WAITING|RUNNING), builds 0; )*COMPLETE, builds 0; COMPLETE, builds 0", callbacks());
		// No CURRENT filter here, so emptying must remove every row of the set, current or not.
		assertEquals(List.of(), repository.longs("SELECT id FROM " + MT + " WHERE set_uuid = 'set_fr_de'"));
	}

	@Test
	void aSetOnAnotherSetFindsThatSetsAliasInTheUniverseByIdentifierAndSerialized() throws Exception {
		// set_fr_de is built first so the set on it has members to read; FR_DE_SCORE is a subset
		// of FR_DE.
		run("buildSet", SampleRepository.CONTAINER, "set_fr_de");
		run("buildSet", SampleRepository.CONTAINER, "set_fr_de_score");
		assertEquals(FR_DE_SCORE, members("set_fr_de_score"));

		run("emptySet", SampleRepository.CONTAINER, "set_fr_de_score");
		// Emptied and rebuilt with a no-op change, so the serialized path must give the same
		// members as the build by identifier.
		buildChanged("set_fr_de_score", set -> {
		});
		assertEquals(FR_DE_SCORE, members("set_fr_de_score"));
	}

	@Test
	void buildSetOverNPeriodsFillsTheCalendar() throws Exception {
		held("buildSet", SampleRepository.CONTAINER, "set_monthly_buyers", "3");
		// "3" asks for three periods: intermediate polls may show any single-digit count, and the
		// last two callbacks show 3.
		assertMatches("RUNNING, builds 0; (RUNNING, builds \\d; )*COMPLETE, builds 3; COMPLETE, builds 3", callbacks());
		// buyers of March, the third period
		assertEquals(List.of(8L, 11L, 15L, 19L), members("set_monthly_buyers"));
	}

	@Test
	void buildGroupThenCountTheVisualSetLocallyThenPurgeGroup() throws Exception {
		String result = held("buildGroup", SampleRepository.CONTAINER, "grp_marketing");
		assertMatches("RUNNING, builds 0; (RUNNING, builds 0; )*COMPLETE, builds 0; COMPLETE, builds 0", callbacks());
		// One line per set of the group, with the counts 9 and 8 matching the sizes of FR_DE and
		// NEWS.
		assertEquals("\nFrance and Germany: OK : Count 9\nNewsletter, score 50+: OK : Count 8\n", result);
		assertEquals(FR_DE, members("set_fr_de"));
		assertEquals(NEWS, members("set_news_score"));

		// counted by the local service on a processing-server session: 9 ids in the union only, 4 in both
		assertTrue(run("vsCount", SampleRepository.CONTAINER, "set_either_not_both").endsWith("\nbkey 1: 9\nbkey 3: 4"));

		result = run("purgeGroup", SampleRepository.CONTAINER, "grp_marketing");
		assertMatches("((QUEUED|WAITING|RUNNING), builds 0; )*COMPLETE, builds 0; COMPLETE, builds 0", callbacks());
		assertEquals("France and Germany: has been purged\nNewsletter, score 50+: has been purged\n", result);
		// Both sets of the group lose all their rows, current or not.
		assertEquals(List.of(), repository.longs("SELECT id FROM " + MT + " WHERE set_uuid IN ('set_fr_de', 'set_news_score')"));
	}

	@Test
	void dropAllContainerTablesDropsThem() throws Exception {
		assertEquals("Container table have been dropped", run("dropTables", SampleRepository.CONTAINER));
		assertMatches("((QUEUED|WAITING|RUNNING), builds 0; )*COMPLETE, builds 0; COMPLETE, builds 0", callbacks());
		// Every SETS table is gone, the membership table included.
		assertEquals(List.of(), tables());
	}

	@Test
	void buildSetAndPurgeGroupRunLocallyWhenTheOptionIsSet() throws Exception {
		// A static option, so it is reset in finally to keep the other tests on the server path.
		Options.enableLocalM13N = true;
		try {
			run("buildSet", SampleRepository.CONTAINER, "set_news_score");
			// Locally there is no queueing or polling, so exactly these two callbacks are
			// expected.
			assertEquals("RUNNING, builds 0; COMPLETE, builds 0", callbacks());
			assertEquals(NEWS, members("set_news_score"));
			assertEquals("France and Germany: has been purged\nNewsletter, score 50+: has been purged\n",
					run("purgeGroup", SampleRepository.CONTAINER, "grp_marketing"));
		} finally {
			Options.enableLocalM13N = false;
		}
	}

	@Test
	void theOtherJobsAndAFailureRunLocallyWhenTheOptionIsSet() throws Exception {
		Options.enableLocalM13N = true;
		try {
			// dropped first, so the builds start at the first period whatever ran before
			run("dropTables", SampleRepository.CONTAINER);
			assertEquals(List.of(), tables());
			run("buildSet", SampleRepository.CONTAINER, "set_monthly_buyers", "3");
			assertEquals(List.of(8L, 11L, 15L, 19L), members("set_monthly_buyers"));
			assertEquals("Monthly buyers: has been purged", run("emptySet", SampleRepository.CONTAINER, "set_monthly_buyers"));
			assertEquals(List.of(), repository.longs("SELECT id FROM " + MT + " WHERE set_uuid = 'set_monthly_buyers'"));

			assertEquals("France and Germany: BUILD COMPLETED\nNewsletter, score 50+: BUILD COMPLETED\n",
					run("buildGroup", SampleRepository.CONTAINER, "grp_marketing"));
			assertEquals(FR_DE, members("set_fr_de"));
			assertEquals(NEWS, members("set_news_score"));
			// Discards the group build's callbacks so that the next assertion starts empty.
			callbacks();

			assertThrows(SetRebuildServiceException.class, () -> buildChanged("set_fr_de", set -> set.getSteps().clear()));
			// Locally a failure reports RUNNING then a single ERROR, unlike the two ERROR entries
			// the server path gives in the last test.
			assertEquals("RUNNING, builds 0; ERROR, builds 0", callbacks());

			// a group that lists a set gone from the container fails each time, and the container keeps its universe
			ManagedSession managed = SetsExample.managedSession(logon);
			IConnectionSolver solver = new DefaultConnectionSolver(managed);
			BusinessSegmentation segmentation = SetsExample.loadContainer(managed, SampleRepository.CONTAINER, solver);
			ProcessingGroup group = segmentation.getGroupFromIdentifier("grp_marketing");
			// The group's first entry now names an identifier that the container does not hold.
			group.getContainedSets().get(0).setIdentifier("set_gone");
			M13NEvent event = new M13NEvent(M13NOperation.BUILD);
			event.listeners = List.of(SetsExample.listener(out));
			ISetRebuildService service = (ISetRebuildService) managed.getService(ISetRebuildService.class);
			// Builds the group over one period.
			assertThrows(SetRebuildServiceException.class, () -> service.buildGroup(segmentation, group, 1, solver, event));
			assertNotNull(segmentation.getUniverse());
			assertThrows(SetRebuildServiceException.class, () -> service.purgeGroup(segmentation, group, solver, event));
			// Each of the two failing calls reports its own RUNNING then ERROR.
			assertEquals("RUNNING, builds 0; ERROR, builds 0; RUNNING, builds 0; ERROR, builds 0", callbacks());
		} finally {
			Options.enableLocalM13N = false;
		}
	}

	@Test
	void failingBuildReportsErrorAndThrowsTheServersMessage() throws Exception {
		SetRebuildServiceException e = assertThrows(SetRebuildServiceException.class, () -> buildChanged("set_fr_de", set -> set.getSteps().clear()));
		// Only the end is checked, since the server's message may carry a prefix.
		assertTrue(e.getMessage().endsWith("The set France and Germany has no step, so it cannot be built."), e.getMessage());
		assertMatches(".*ERROR, builds 0; ERROR, builds 0", callbacks());
	}
}
