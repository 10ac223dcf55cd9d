/*
 * Checks the SQL text of the delete and insert statements that a rebuild of one set into the
 * membership table produces, for two databases chosen by renaming the universe's data source. An
 * anonymous handler captures each addPreSQL model instead of running it, so nothing reaches the
 * database. The tests then match the captured text with regexes whose backreferences tie the
 * generated table aliases together.
 */
package com.torvevia.sets.rebuildservice.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.universe.binding.SQLBindingSet;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;

/**
 * The rebuild forms of SetDetailDeleteQueryBuilder and SetDetailInsertQueryBuilder for a universe on Oracle and on SAP
 * HANA, as SetDetailTableHandler queues them (the statements are taken where the handler queues them).
 */
class SetDetailQueryBuilderTest {

	/** [delete, insert] of a rebuild of set_fr_de from the temp table TMP_FR_DE, whitespace collapsed. */
	private static List<String> rebuildStatements(String database) throws Exception {
		// A fresh fixture per call, because renaming the data source changes the shared universe.
		SampleSets sample = new SampleSets();
		((SQLBindingSet) sample.universe.getBindingSets().get(0)).getDataFoundation().getDataSource().setDatabaseName(database);
		// Taken after the rename, so the syntax follows the chosen database name.
		ISyntax syntax = SetRebuildServiceHelper.Initialize(sample.universe, sample.segmentation, sample.solver).getSyntax();
		List<String> queued = new ArrayList<>();
		// The override records only the SQL, so no connection is needed.
		QueryExecutionHandler handler = new QueryExecutionHandler(null, syntax, null) {
			@Override
			public void addPreSQL(QueryModel model) {
				queued.add(model.getSql());
			}
		};
		BusinessSet set = sample.set("set_fr_de");
		set.setNoOfRebuilds(1);
		SetDetailTableHandler detail = new SetDetailTableHandler(sample.segmentation, set, handler, new AliasGenerator(), syntax);
		detail.setTempTable("TMP_FR_DE");
		// This call queues the statements through addPreSQL.
		detail.updateM13NTable("");
		// Whitespace is collapsed so the matches do not depend on line breaks or indentation.
		return queued.stream().map(sql -> sql.replaceAll("\\s+", " ")).collect(Collectors.toList());
	}

	@Test
	void oracleUsesOuterJoinMarksAndToDate() throws Exception {
		List<String> sql = rebuildStatements("Oracle 12c");
		assertEquals(2, sql.size());
		String delete = sql.get(0), insert = sql.get(1);
		String infinity = "TO_DATE('2999-12-31 00:00:00', 'YYYY-MM-DD HH24:MI:SS')";

		assertTrue(delete.startsWith("DELETE FROM SETS_CUSTOMERS_MT WHERE"), delete);
		assertTrue(delete.contains("( SETS_CUSTOMERS_MT.edate = " + infinity + " )"), delete);
		assertTrue(delete.contains("( SETS_CUSTOMERS_MT.id ) IN ( SELECT"), delete);
		// The backreferences require the aliases in the outer-join condition to be those declared
		// in FROM; with (+) on the temp side and Is Null, the subquery picks current ids that are
		// absent from the temp table.
		assertTrue(delete.matches(".*FROM SETS_CUSTOMERS_MT (T_\\d+) ,TMP_FR_DE (T_\\d+) WHERE \\( \\2\\.id Is Null \\) AND \\( \\1\\.id = \\2\\.id\\(\\+\\) \\).*"), delete);

		assertTrue(insert.startsWith("INSERT INTO SETS_CUSTOMERS_MT ( set_uuid , id)"), insert);
		// The mirror image: temp-table ids that have no current membership row.
		assertTrue(insert.matches(".*FROM TMP_FR_DE (T_\\d+), SETS_CUSTOMERS_MT (T_\\d+) WHERE \\( \\2\\.id Is Null \\) AND \\( \\1\\.id =\\2\\.id \\(\\+\\) \\).*"), insert);
		// The timestamp expression's parentheses are escaped so they match literally within the
		// regex.
		assertTrue(insert.matches(".*\\.set_uuid \\(\\+\\) = 'set_fr_de' \\) AND \\( T_\\d+\\.edate\\(\\+\\) = " + infinity.replace("(", "\\(").replace(")", "\\)") + " \\)$"), insert);
		assertFalse(insert.contains("JOIN"), insert);
	}

	@Test
	void hanaUsesExceptAndNotExists() throws Exception {
		List<String> sql = rebuildStatements("SAP HANA");
		assertEquals(2, sql.size());
		String delete = sql.get(0), insert = sql.get(1);
		String infinity = "TIMESTAMP '2999-12-31 00:00:00'";

		// On SAP HANA the delete uses a correlated NOT EXISTS instead of outer-join marks.
		assertTrue(delete.contains("( SETS_CUSTOMERS_MT.edate = " + infinity + " ) ) AND NOT ( EXISTS( SELECT ' x' AS F1 FROM TMP_FR_DE T_"), delete);
		assertTrue(delete.matches(".*TMP_FR_DE (T_\\d+) WHERE .*\\( \\1\\.id = SETS_CUSTOMERS_MT\\.id \\).*"), delete);

		// The insert takes the temp ids EXCEPT the set's current ids, and \1 requires the same
		// alias inside and outside the subquery.
		assertTrue(insert.matches("INSERT INTO SETS_CUSTOMERS_MT \\( set_uuid , id\\) SELECT 'set_fr_de' AS set_uuid, (T_\\d+)\\.id AS id FROM \\( "
				+ "SELECT id AS ID FROM TMP_FR_DE \\1 EXCEPT SELECT id AS ID FROM SETS_CUSTOMERS_MT WHERE set_uuid = 'set_fr_de' AND edate = "
				+ "TIMESTAMP '2999-12-31 00:00:00' \\) \\1"), insert);
	}
}
