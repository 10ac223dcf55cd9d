/*
 * Checks that QueryExecutionHandler runs its pre statements before its post statements in one
 * transaction, commits on success and rolls back on failure, recording each step in the list given
 * to setExecutedStatements. Each test gets a fresh sample database; table T is created before
 * recording starts, so its creation is not logged.
 */
package com.torvevia.sets.rebuildservice.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torvevia.sets.rebuildservice.SetRebuildServiceException;

/** QueryExecutionHandler, as SetRebuildServiceHelper.Initialize makes it for the sample universe, on H2. */
class QueryExecutionHandlerTest {
	private SampleSets sample;
	private QueryExecutionHandler handler;
	private final List<String> executed = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		sample = new SampleSets();
		handler = sample.handler(sample.set("set_fr_de"));
		handler.executeAdHocQuery("CREATE TABLE T (ID INTEGER)");
		handler.setExecutedStatements(executed);
	}

	/**
	 * Wraps a statement in an ad hoc model, which is the form both add methods take here.
	 */
	private static QueryModel model(String sql) {
		QueryModel model = new QueryModel(SetQueryType.ADHOC);
		model.setSql(sql);
		return model;
	}

	@Test
	void runsPreThenPostInOneTransactionAndCommits() throws Exception {
		QueryModel pre = model("INSERT INTO T VALUES (1)");
		// sees the uncommitted row of the pre statement
		QueryModel post = model("INSERT INTO T SELECT ID + 1 FROM T");
		// Post is added before pre, so the logged order shows pre running first regardless of the
		// order of adding.
		handler.addPostSQL(post);
		handler.addPreSQL(pre);

		assertTrue(handler.executeQueries());
		// The pre insert gives 1, and the post insert reads it and adds 1 + 1 = 2.
		assertEquals(Arrays.asList(1L, 2L), sample.repository.longs("SELECT ID FROM T ORDER BY ID"));
		assertEquals(Arrays.asList("BEGIN TRANSACTION", pre.getSql(), post.getSql(), "COMMITTING TRANSACTION"), executed);
		// Only the one row visible to the post statement was copied.
		assertEquals(1, post.getRowsAffected());
	}

	@Test
	void failingStatementRollsBackAndIsReported() throws Exception {
		handler.addPreSQL(model("INSERT INTO T VALUES (1)"));
		handler.addPostSQL(model("INSERT INTO T VALUES (2)"));
		handler.addPostSQL(model("INSERT INTO NO_SUCH_TABLE VALUES (3)"));

		assertThrows(SetRebuildServiceException.class, handler::executeQueries);
		// T is empty, so the two inserts that succeeded in the same transaction were undone as
		// well.
		assertEquals(List.of(), sample.repository.longs("SELECT ID FROM T"));
		assertEquals(Arrays.asList("BEGIN TRANSACTION", "INSERT INTO T VALUES (1)", "INSERT INTO T VALUES (2)", "ROLLING BACK TRANSACTION"),
				executed.subList(0, 4));
		// Five entries: the rollback is logged before the failing statement's error text, which
		// names the table.
		assertEquals(5, executed.size());
		assertTrue(executed.get(4).contains("NO_SUCH_TABLE"), executed.get(4));
	}
}
