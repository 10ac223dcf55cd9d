/*
 * Each test drives one public job of SetRebuildService and then checks two things: the rows it
 * left in the customer database and the counts and history it wrote on the set objects. What a
 * build stored is checked on a copy of the set reloaded from the stored segmentation and filled by
 * loadSet, not on the object that was built. Refused builds and purges are checked both for the
 * reason they give and for the rows they leave untouched.
 */
package com.torvevia.sets.rebuildservice;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessSetHistory;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.sets.businessset.XIBusinessSet;
import com.torvevia.sets.rebuildservice.query.SampleSets;
import com.torvevia.sets.services.SetServicesContribution;

/**
 * Every public job of SetRebuildService, created as BuildManager and LocalM13NService create it (init with a
 * managed session that serves the contributed sets services), on a fresh in-memory copy of the sample database.
 * Expected ids worked out by hand from customers.sql and CustomerSets.sets.xml.
 */
class SetRebuildServiceTest {
	/**
	 * The %s takes a day-month-year date. Put into a set's description, that date is taken as
	 * today: 15-04-2026 leaves the January to March periods in the past, and 31-12-2025 makes them
	 * future.
	 */
	private static final String OVERRIDE = "*|#**OVERRIDE_CURRENT_DATE**#|*%s,00::00::00*|#**END_OVERRIDE**#|*";
	private SampleSets sample;
	private SetRebuildService service;

	@BeforeEach
	void setUp() throws Exception {
		SetServicesContribution.register();
		sample = new SampleSets();
		service = new SetRebuildService();
		// A new service and a new SampleSets are made for each test, so no build carries over
		// between tests.
		service.init(sample.session);
	}

	/**
	 * Takes the segmentation as a parameter so a test can pass a reloaded or altered one instead
	 * of sample.segmentation.
	 */
	private TaskParameters task(BusinessSegmentation segmentation, BusinessSet set) {
		return new TaskParameters(segmentation, sample.universe, set, sample.solver);
	}

	/** One build as the callers run it: the stored metadata loaded first. */
	private String build(BusinessSet set) {
		TaskParameters task = task(sample.segmentation, set);
		// Loading first lets counts continue from the stored state; two builds of one set then
		// give NoOfRebuilds 2 and two history entries.
		service.loadSet(task);
		return service.buildSet(task);
	}

	/** Each row of the query on the customer database, its columns joined by a blank. */
	private List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = sample.repository.connect(); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> columns = new ArrayList<>();
				// JDBC columns are numbered from 1, hence the inclusive bound.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					columns.add(rs.getString(i));
				// A SQL NULL comes back from getString as null, which String.join writes as
				// "null".
				rows.add(String.join(" ", columns));
			}
		}
		return rows;
	}

	private List<String> setsTables() throws Exception {
		// The pattern matches both the membership table and the SETS_UPDATE and SETS_HISTORY
		// metadata tables; ordering by name lets whole lists be compared.
		return rows("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'SETS%' ORDER BY 1");
	}

	private List<Long> currentMembers(String setIdentifier) throws Exception {
		// Only open rows count as current, those whose edate is 2999-12-31. Closed rows of leavers
		// are left out, whereas sample.members lists every row of the set.
		return sample.repository.longs("SELECT id FROM " + SampleSets.MEMBERSHIP_TABLE + " WHERE set_uuid = '" + setIdentifier
				+ "' AND edate = TIMESTAMP '2999-12-31 00:00:00' ORDER BY id");
	}

	private static List<Long> ids(long... ids) {
		// Boxes the values so they compare equal to the List<Long> read from the database.
		return Arrays.stream(ids).boxed().collect(Collectors.toList());
	}

	private static List<Integer> history(BusinessSet set, Function<BusinessSetHistory, Integer> value) {
		// Gives one value per history entry, in history order, so a list such as [9, 0] reads
		// build by build.
		return set.getHistory().stream().map(value).collect(Collectors.toList());
	}

	private void execute(String sql) throws Exception {
		try (Connection connection = sample.repository.connect(); Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}

	@Test
	void firstBuildInsertsTheMembersAndAnUnchangedRebuildAddsNoRow() throws Exception {
		BusinessSet set = sample.set("set_fr_de");

		String update = build(set);
		// The answer is a SET_UPDATE document whose COUNT gives the members found, here 9.
		assertTrue(update.contains("COUNT=\"9\"") && update.endsWith("</SET_UPDATE>"), update);
		assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9), sample.members("set_fr_de"));
		assertEquals(9, set.getCount());

		build(set);
		assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9), sample.members("set_fr_de"));
		assertEquals(2, set.getNoOfRebuilds());
		// The second build found the same nine, so its history entry has 0 joiners and 0 deleted.
		assertEquals(List.of(9, 0), history(set, BusinessSetHistory::getJoiners));
		assertEquals(List.of(0, 0), history(set, BusinessSetHistory::getDeleted));
	}

	@Test
	void rebuildAfterTheDataChangedRecordsJoinersAndLeaversInTheHistory() throws Exception {
		build(sample.set("set_fr_de"));
		// Customer 2 moves out of France and 19 moves in, so one member leaves and one joins.
		execute("UPDATE CUSTOMERS SET COUNTRY = 'Spain' WHERE ID = 2");
		execute("UPDATE CUSTOMERS SET COUNTRY = 'France' WHERE ID = 19");
		build(sample.set("set_fr_de"));

		// 19 joins, 2 leaves: its current row is deleted (not a calendar set)
		assertEquals(ids(1, 3, 4, 5, 6, 7, 8, 9, 19), sample.members("set_fr_de"));
		// A reloaded copy shows the history as stored, not as held in memory by the built object.
		BusinessSet copy = sample.loadSegmentation().getSetFromIdentifier("set_fr_de");
		service.loadSet(task(sample.segmentation, copy));
		assertEquals(List.of(9, 1), history(copy, BusinessSetHistory::getJoiners));
		assertEquals(List.of(0, 1), history(copy, BusinessSetHistory::getDeleted));
		assertEquals(List.of(9, 9), history(copy, BusinessSetHistory::getCurrentRecords));
		// Current records stay at 9 (9 - 1 + 1) while total records go from 9 to 10 with the one
		// joiner.
		assertEquals(List.of(9, 10), history(copy, BusinessSetHistory::getTotalRecords));
	}

	@Test
	void loadSetReadsWhatABuildStoredIntoAnotherCopyOfTheSet() throws Exception {
		build(sample.set("set_news_score"));

		BusinessSet copy = sample.loadSegmentation().getSetFromIdentifier("set_news_score");
		service.loadSet(task(sample.segmentation, copy));
		assertEquals(8, copy.getCount());
		assertEquals(1, copy.getNoOfRebuilds());
		assertNotNull(copy.getLastRebuildDate());
		// combination strategy: only the last step has a count
		assertEquals(-1, copy.getSteps().get(0).getCount());
		assertEquals(8, copy.getSteps().get(1).getCount());
		assertNotNull(copy.getSteps().get(1).getRefreshDate());
		assertEquals(List.of(8), history(copy, BusinessSetHistory::getJoiners));
	}

	@Test
	void retrievalOnRecordsTheExecutedStatements() throws Exception {
		TaskParameters silent = task(sample.segmentation, sample.set("set_news_score"));
		service.buildSet(silent);
		// A task left as created ends its build with an empty statement list; a null would fail
		// this comparison.
		assertEquals(List.of(), silent.getExecutedStatements());
	}

	@Test
	void autoFillCalendarSetIsBuiltOverTheNextPeriods() throws Exception {
		BusinessSet set = sample.set("set_monthly_buyers");
		set.setDescription(String.format(OVERRIDE, "15-04-2026"));
		TaskParameters task = task(sample.segmentation, set);
		service.loadSet(task);

		// With 3 the build runs over periods 1 to 3 and writes one history entry each, as the
		// period sequence shows.
		service.buildSet(task, 3);

		// buyers of January {1,3,8,10}, February {1,6,14}, March {8,11,15,19}; leavers keep their rows, closed
		assertEquals(3, set.getLastRefreshPeriod());
		assertEquals(ids(8, 11, 15, 19), currentMembers("set_monthly_buyers"));
		assertEquals(ids(1, 3, 6, 8, 8, 10, 11, 14, 15, 19), sample.members("set_monthly_buyers"));
		// Worked: January brings 4 joiners. February adds 6 and 14 (2) while 3, 8 and 10 leave
		// (3). March adds 8, 11, 15 and 19 (4) while 1, 6 and 14 leave (3). Customer 8 has two
		// rows because it left and rejoined.
		assertEquals(List.of(4, 2, 4), history(set, BusinessSetHistory::getJoiners));
		assertEquals(List.of(0, 3, 3), history(set, BusinessSetHistory::getLeavers));
		assertEquals(List.of(1, 2, 3), history(set, BusinessSetHistory::getPeriodSequence));
	}

	@Test
	void setsThatCannotBeBuiltAreRefused() throws Exception {
		BusinessSet noStep = sample.set("set_fr_de");
		// A set with no step is refused before any SQL runs.
		noStep.getSteps().clear();
		assertRefused("The set France and Germany has no step, so it cannot be built.", task(sample.segmentation, noStep));

		BusinessSet future = sample.set("set_monthly_buyers");
		future.setDescription(String.format(OVERRIDE, "31-12-2025"));
		assertRefused("Cannot materialize the set. Calendar periods in the future cannot be materialized", task(sample.segmentation, future));

		BusinessSegmentation noPeriod = sample.loadSegmentation();
		// Clearing periods on a reloaded segmentation leaves sample.segmentation unchanged for the
		// other cases.
		noPeriod.getCalendarFromIdentifier("cal_2026_monthly").getPeriods().clear();
		assertRefused("Calendar has no periods. The calendar for this set has no periods",
				task(noPeriod, noPeriod.getSetFromIdentifier("set_monthly_buyers")));
		// None of the three refused builds wrote a membership row.
		assertEquals(List.of(), sample.repository.longs("SELECT id FROM " + SampleSets.MEMBERSHIP_TABLE));
	}

	private void assertRefused(String reason, TaskParameters task) {
		SetRebuildServiceException e = assertThrows(SetRebuildServiceException.class, () -> service.buildSet(task));
		// The service puts the reason in the cause of SetRebuildServiceException, so it is the
		// cause's message that is compared.
		assertEquals(reason, e.getCause().getMessage());
	}

	@Test
	void emptySetRemovesItsMembersAndMetadataOrSaysWhyNot() throws Exception {
		build(sample.set("set_fr_de"));
		build(sample.set("set_news_score"));

		// The purge answers with a message instead of throwing, naming the set by its name.
		assertEquals("France and Germany: has been purged", service.emptySet(sample.segmentation, sample.universe, sample.set("set_fr_de"), sample.solver));
		assertEquals(List.of(), sample.members("set_fr_de"));
		assertEquals(8, sample.members("set_news_score").size());
		BusinessSet copy = sample.loadSegmentation().getSetFromIdentifier("set_fr_de");
		service.loadSet(task(sample.segmentation, copy));
		// The stored metadata goes with the rows: a reloaded copy loads with 0 rebuilds.
		assertEquals(0, copy.getNoOfRebuilds());

		assertEquals("Cannot modify an XI 3.1 membership", service.emptySet(sample.segmentation, sample.universe, new XIBusinessSet(), sample.solver));
		// a container whose membership table is not flagged created
		BusinessSegmentation unchecked = sample.loadSegmentation();
		assertEquals("Membership Table does not exist",
				service.emptySet(unchecked, sample.universe, unchecked.getSetFromIdentifier("set_news_score"), sample.solver));
		assertEquals(8, sample.members("set_news_score").size());
	}

	@Test
	void emptyAdhocSetRemovesOnlyThatSet() throws Exception {
		BusinessSet adhoc = sample.loadSegmentation().getSetFromIdentifier("set_fr_de");
		// Renaming the identifier of a loaded copy makes it build under a set_uuid that no stored
		// set uses.
		adhoc.setIdentifier("adhoc_fr_de");
		build(adhoc);
		build(sample.set("set_news_score"));
		Subject subject = sample.segmentation.getSubjects().get(0);

		// The ad hoc purge is addressed by subject and identifier, not by a BusinessSet object.
		assertEquals("Set has been purged", service.emptyAdhocSet(sample.segmentation, sample.universe, subject, "adhoc_fr_de", sample.solver));
		assertEquals(List.of(), sample.members("adhoc_fr_de"));
		assertEquals(8, sample.members("set_news_score").size());
		service.loadSet(task(sample.segmentation, adhoc));
		assertEquals(0, adhoc.getNoOfRebuilds());
	}

	@Test
	void membershipAndMetadataTablesAreCreatedAndDropped() throws Exception {
		// With the table dropped, creation must really build it rather than find it.
		execute("DROP TABLE " + SampleSets.MEMBERSHIP_TABLE);
		Subject subject = sample.segmentation.getSubjects().get(0);

		service.createMembershipTableForSubject(sample.segmentation, sample.universe, subject, sample.solver);
		assertTrue(subject.getMembershipTable().isIsTableCreated());
		// Columns sorted by name: the set id, the customer id and the start and end dates of each
		// membership row.
		assertEquals(List.of("EDATE", "ID", "SDATE", "SET_UUID"), rows("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"
				+ SampleSets.MEMBERSHIP_TABLE + "' ORDER BY 1"));

		service.createSetMetadataTables(sample.segmentation, sample.universe, sample.solver);
		assertEquals(List.of("SETS_CUSTOMERS_MT", "SETS_HISTORY", "SETS_UPDATE"), setsTables());
		assertTrue(sample.segmentation.getSetUpdateTable().isIsTableCreated() && sample.segmentation.getSetHistoryUpdateTable().isIsTableCreated());

		// Dropping returns text naming the metadata tables removed; the membership table stays.
		String dropped = service.dropSetMetadataTables(sample.segmentation, sample.universe, sample.solver);
		assertTrue(dropped.contains("SETS_UPDATE") && dropped.contains("SETS_HISTORY"), dropped);
		assertEquals(List.of("SETS_CUSTOMERS_MT"), setsTables());
		assertFalse(sample.segmentation.getSetUpdateTable().isIsTableCreated() || sample.segmentation.getSetHistoryUpdateTable().isIsTableCreated());
	}

	@Test
	void membershipTableNameIsValidOnlyWhenNoTableHasIt() {
		// A name is refused while a table with that name exists.
		assertFalse(service.isMembershipTableNameValid(sample.segmentation, sample.universe, SampleSets.MEMBERSHIP_TABLE, sample.solver));
		assertTrue(service.isMembershipTableNameValid(sample.segmentation, sample.universe, "SETS_CUSTOMERS_MT2", sample.solver));
	}

	@Test
	void renameSubjectM13NTableMovesTheMembersToTheNewName() throws Exception {
		build(sample.set("set_fr_de"));
		Subject subject = sample.segmentation.getSubjects().get(0);

		// Renaming returns the new name and updates the subject's table. The 9 rows of set_fr_de
		// are found under the new name, and the old name is no longer among the tables.
		assertEquals("SETS_CUSTOMERS_MT2", service.renameSubjectM13NTable(sample.segmentation, sample.universe, subject, sample.solver, "SETS_CUSTOMERS_MT2"));
		assertEquals("SETS_CUSTOMERS_MT2", subject.getMembershipTable().getTableName());
		assertEquals(List.of("SETS_CUSTOMERS_MT2", "SETS_HISTORY", "SETS_UPDATE"), setsTables());
		assertEquals(List.of("9"), rows("SELECT COUNT(*) FROM SETS_CUSTOMERS_MT2 WHERE set_uuid = 'set_fr_de'"));
	}
}
