/*
 * Drives the materialization service end to end over one shared setup: start installs the sample
 * repository, logs on and starts the server once, and every test then talks to that same service
 * and in-memory database. request builds the XML, send and run post it, await polls CHECK_STATUS,
 * and completed checks the status and unwraps the CDATA result. members, setRow and records then
 * read what the task left in the database and in the info store's file. Because state carries over
 * between tests, each test that checks the database builds the sets it checks before asserting.
 */
package com.torvevia.sets.materialization;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.torvevia.example.SetsExample;
import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.materialization.service.SetMaterializationPJSService;
import com.torvevia.sets.materialization.service.SetMaterializationPJSServiceHelper;
import com.torvevia.sets.services.SetServices;

/**
 * Every request type sent as the example sends it: XML through the generated stub, the ORB stand-in and the POA to
 * SetMaterializationService, then CHECK_STATUS polled until the task ends; the in-memory database then holds what the
 * request says. Expected ids worked out by hand from customers.sql and CustomerSets.sets.xml.
 */
class SetMaterializationServiceTest {
	/**
	 * MT is the membership table that members reads; CURRENT keeps only the rows with that edate,
	 * which the tests count as the current members.
	 */
	private static final String MT = "SETS_CUSTOMERS_MT", CURRENT = " AND edate = TIMESTAMP '2999-12-31 00:00:00'";
	/**
	 * Expected ids of set_fr_de and set_news_score, listed in ascending order to match the ORDER
	 * BY id in members.
	 */
	private static final List<Long> FR_DE = List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), NEWS = List.of(1L, 3L, 6L, 8L, 10L, 14L, 18L, 19L);
	private static SampleRepository repository;
	private static IEnterpriseSession logon;
	/**
	 * The first service's stub, used by every test except the stop test, which narrows its own.
	 */
	private static SetMaterializationPJSService reference;

	@BeforeAll
	static void start() throws Exception {
		// install runs first: it fills the database and sets the repository folder property before
		// anything is registered or the server is started.
		repository = SampleRepository.install();
		SetsExample.register();
		logon = SetsExample.logon();
		SetsExample.startServer(logon);
		reference = SetMaterializationPJSServiceHelper.narrow(ORB.init().resolve_initial_references(SetsExample.SERVICE_NAME));
	}

	/**
	 * Session and attributes go in unescaped; e.g. session S, action BUILD_SET, attributes
	 * SET_IDENTIFIER="x" and no body give <SERVICE_REQUEST SERIALIZED_SESSION="S"><BUILD_SET
	 * SET_CONTAINER="CustomerSets" SET_IDENTIFIER="x"/></SERVICE_REQUEST>.
	 */
	private static String request(String session, String action, String attributes, String body) {
		String open = "<SERVICE_REQUEST SERIALIZED_SESSION=\"" + session + "\"><" + action + " SET_CONTAINER=\"" + SampleRepository.CONTAINER + "\" " + attributes;
		return open + (body == null ? "/>" : ">" + body + "</" + action + ">") + "</SERVICE_REQUEST>";
	}

	/**
	 * Always sends without a body, so a request that carries one calls ServiceRequest directly.
	 */
	private static String send(SetMaterializationPJSService service, String action, String attributes) throws Exception {
		return service.ServiceRequest(request(logon.getSerializedSession(), action, attributes, null));
	}

	/** Sends the request on the logon's session and gives the CHECK_STATUS answer once its task has ended. */
	private static String run(String action, String attributes) throws Exception {
		return await(send(reference, action, attributes));
	}

	private static String await(String answer) throws Exception {
		// The first answer must carry a task id, and if it has none the test fails with that
		// answer as the message.
		String task = attribute(answer, "TASK_IDENTIFIER");
		assertNotNull(task, answer);
		// The sleep sits in the update clause, so the first poll goes out at once and 100 ms pass
		// only between polls, for at most 60 s.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			answer = send(reference, "CHECK_STATUS", "TASK_IDENTIFIER=\"" + task + "\"");
			// Any other status ends the wait, a missing one included, since null is not in the
			// list.
			if (!List.of("QUEUED", "WAITING", "RUNNING").contains(attribute(answer, "STATUS")))
				return answer;
		}
		// fail never returns normally; its generic return type only lets the method compile.
		return fail("Task " + task + " still running after 60 s");
	}

	private static String attribute(String xml, String name) {
		// The \b keeps a name from matching the tail of a longer one: STATUS does not match inside
		// SI_SCHEDULE_STATUS, because _ and S are both word characters. Only the first match
		// counts.
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String completed(String answer) {
		assertEquals("COMPLETE", attribute(answer, "STATUS"), answer);
		// 9 is the length of <![CDATA[, so the result is the text between the first CDATA opening
		// and the last ]]>.
		return answer.substring(answer.indexOf("<![CDATA[") + 9, answer.lastIndexOf("]]>"));
	}

	private static List<Long> members(String set, String condition) throws Exception {
		// The condition is appended as it is, so it must start with AND or be empty, as CURRENT
		// and the callers' empty condition do.
		return repository.longs("SELECT id FROM " + MT + " WHERE set_uuid = '" + set + "'" + condition + " ORDER BY id");
	}

	/** The set row of the set update table: member count and last refresh period (empty when there is none). */
	private static List<Long> setRow(String set) throws Exception {
		// STEP_UUID IS NULL picks the set's own row, not the rows of its steps.
		String where = " FROM SETS_UPDATE WHERE STEP_UUID IS NULL AND SET_UUID = '" + set + "'";
		List<Long> row = repository.longs("SELECT MEMBER_COUNT" + where);
		// Two single-column queries are appended, so one row gives [count, period], e.g. [9, 0],
		// and no row gives an empty list.
		row.addAll(repository.longs("SELECT LAST_REFRESH_PERIOD" + where));
		return row;
	}

	private static void execute(String sql) throws Exception {
		// Each call opens and closes its own connection; the in-memory database outlives it
		// because its URL sets DB_CLOSE_DELAY=-1.
		try (Connection connection = repository.connect(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	@Test
	void buildSetBuildsOnceOrOverTheNextCalendarPeriods() throws Exception {
		String answer = run("BUILD_SET", "SET_IDENTIFIER=\"set_fr_de\" NO_BUILDS=\"1\" GET_SQL=\"false\"");
		// (?s) lets . cross line breaks inside the CDATA result.
		assertTrue(completed(answer).matches("(?s)<SET_UPDATE .*COUNT=\"9\".*</SET_UPDATE>"), answer);
		// With GET_SQL false the status answer carries no executed statements.
		assertFalse(answer.contains("SQL_STATEMENTS"), answer);
		assertEquals(FR_DE, members("set_fr_de", CURRENT));
		// 9 members, the nine ids of FR_DE, and period 0.
		assertEquals(List.of(9L, 0L), setRow("set_fr_de"));
	}

	@Test
	void checkStatusCarriesTheExecutedSqlWhenAsked() throws Exception {
		String answer = run("BUILD_SET", "SET_IDENTIFIER=\"set_news_score\" NO_BUILDS=\"1\" GET_SQL=\"true\"");
		completed(answer);
		assertTrue(answer.contains("<SQL TEXT=\"INSERT INTO " + MT), answer);
		assertTrue(answer.contains("<SQL TEXT=\"COMMITTING TRANSACTION\""), answer);
	}

	@Test
	void buildSerializedSetBuildsTheSentVisualSetOverItsSentDependencies() throws Exception {
		// Building the group first gives set_fr_de and set_news_score their members before the
		// sent set is built over them.
		completed(run("BUILD_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\" NO_BUILDS=\"1\""));
		BusinessSegmentation segmentation = new SetsProviderService().getBusinessSegmentation(ResourceID.create(SampleRepository.CONTAINER), true);
		SetServices services = new SetServices();
		BusinessSet set = segmentation.getSetFromIdentifier("set_either_not_both");
		// a set the container does not hold: only the sent one can be built
		set.setIdentifier("set_sent");
		// The dependencies travel as one string, with the splitter marker between each serialized
		// set and the next.
		String dependencies = services.serializeSet(segmentation.getSetFromIdentifier("set_fr_de"), false) + ":::BUSINESS_SET_SPLITTER:::"
				+ services.serializeSet(segmentation.getSetFromIdentifier("set_news_score"), false);
		String body = "<![CDATA[" + services.serializeSet(set, false) + "]]><SERIALIZED_DEPENDANCY><![CDATA[" + dependencies + "]]></SERIALIZED_DEPENDANCY>";

		// Sent through ServiceRequest directly because send carries no body.
		completed(await(reference.ServiceRequest(request(logon.getSerializedSession(), "BUILD_SERIALIZED_SET",
				"SET_IDENTIFIER=\"set_sent\" NO_BUILDS=\"1\"", body))));
		// in exactly one of {1..9} and {1,3,6,8,10,14,18,19}
		assertEquals(List.of(2L, 4L, 5L, 7L, 9L, 10L, 14L, 18L, 19L), members("set_sent", CURRENT));
		// The count of 9 is the 5 ids found only in set_fr_de plus the 4 found only in
		// set_news_score.
		assertEquals(List.of(9L, 0L), setRow("set_sent"));
	}

	/** The group history records filed in the info store's file since the given count of them. */
	private static List<String> records(int since) throws Exception {
		Path file = repository.folder.resolve("cms-store.txt");
		// A missing file reads as no records, and the result is a view of the lines that follow
		// the first since of them.
		List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
		return lines.subList(since, lines.size());
	}

	@Test
	void buildGroupBuildsEachSetAndFilesAGroupHistoryRecord() throws Exception {
		// The file is shared by all tests, so only the lines filed after this count belong to this
		// build.
		int filed = records(0).size();
		String result = completed(run("BUILD_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\" NO_BUILDS=\"1\""));
		// Counts 9 and 8 are the sizes of FR_DE and NEWS.
		assertEquals("\nFrance and Germany: OK : Count 9\nNewsletter, score 50+: OK : Count 8\n", result);
		assertEquals(FR_DE, members("set_fr_de", CURRENT));
		assertEquals(NEWS, members("set_news_score", CURRENT));
		List<String> records = records(filed);
		assertEquals(1, records.size(), records::toString);
		// The record is tab-separated, and its SI_OBJECTINFO holds the result with each line break
		// written as a backslash and an n, hence the replace and the quote.
		assertTrue(records.get(0).matches(".*\tTITLE=Marketing group\t.*\tSI_SCHEDULE_STATUS=1\tSI_OBJECTINFO=" + Pattern.quote(result.replace("\n", "\\n")) + "\t.*"), records::toString);
	}

	@Test
	void buildGroupFailingOnASetAnswersErrorAndFilesAFailureRecordAndAScheduledOneFilesNone() throws Exception {
		int filed = records(0).size();
		// Renaming the column makes the set's SQL fail; the finally puts it back so that later
		// tests and the scheduled build below see the original table.
		execute("ALTER TABLE CUSTOMERS ALTER COLUMN COUNTRY RENAME TO LAND");
		String failed;
		try {
			failed = run("BUILD_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\" NO_BUILDS=\"1\"");
		} finally {
			execute("ALTER TABLE CUSTOMERS ALTER COLUMN LAND RENAME TO COUNTRY");
		}
		assertEquals("ERROR", attribute(failed, "STATUS"), failed);
		// the set's failure, from the bundle, over the database's message that its cause took from its own
		assertTrue(failed.contains("MESSAGE=\"Processing the set France and Germany on the universe Customers failed.\"")
				&& failed.contains("SetRebuildServiceException: Column \"CUSTOMERS.COUNTRY\" not found"), failed);
		List<String> records = records(filed);
		assertEquals(1, records.size(), records::toString);
		// A failed build files status 3, where a successful one files 1.
		assertTrue(records.get(0).contains("\tSI_SCHEDULE_STATUS=3\tSI_OBJECTINFO=\\nFrance and Germany: Failed :"), records::toString);

		// The column is back, so this build completes, and as a scheduled build it files no
		// record, which leaves the count at one.
		completed(run("BUILD_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\" NO_BUILDS=\"1\" IS_SCHEDULING=\"true\""));
		assertEquals(1, records(filed).size());
	}

	@Test
	void emptySetEmptiesANamedSetOrAnAdHocSetOfASubject() throws Exception {
		completed(run("BUILD_SET", "SET_IDENTIFIER=\"set_news_score\" NO_BUILDS=\"1\""));
		// The ad hoc rows go straight into the membership table, with no set update row.
		execute("INSERT INTO " + MT + " (set_uuid, id) VALUES ('adhoc_1', 5), ('adhoc_1', 6), ('adhoc_2', 7)");

		assertEquals("Newsletter, score 50+: has been purged", completed(run("EMPTY_SET", "SET_IDENTIFIER=\"set_news_score\"")));
		// An empty condition checks every row of the set, current or not.
		assertEquals(List.of(), members("set_news_score", ""));
		// An empty list means the set's SETS_UPDATE row is gone too.
		assertEquals(List.of(), setRow("set_news_score"));

		assertEquals("Set has been purged", completed(run("EMPTY_SET", "SET_IDENTIFIER=\"adhoc_1\" SUBJECT_IDENTIFIER=\"subj_customers\"")));
		assertEquals(List.of(), members("adhoc_1", ""));
		// Only adhoc_1 is emptied; adhoc_2 keeps its one row.
		assertEquals(List.of(7L), members("adhoc_2", ""));
	}

	@Test
	void purgeGroupEmptiesEachSetOfTheGroup() throws Exception {
		completed(run("BUILD_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\" NO_BUILDS=\"1\""));
		String result = completed(run("PURGE_GROUP", "GROUP_IDENTIFIER=\"grp_marketing\""));
		assertEquals("France and Germany: has been purged\nNewsletter, score 50+: has been purged\n", result);
		// There is no edate condition, so no row of either set may remain in either table.
		assertEquals(List.of(), repository.longs("SELECT id FROM " + MT + " WHERE set_uuid IN ('set_fr_de', 'set_news_score')"));
		assertEquals(List.of(), repository.longs("SELECT 1 FROM SETS_UPDATE WHERE SET_UUID IN ('set_fr_de', 'set_news_score')"));
	}

	@Test
	void deleteContainerDropsItsTables() throws Exception {
		// The set is built first so that the container's tables exist to be dropped.
		completed(run("BUILD_SET", "SET_IDENTIFIER=\"set_big_spenders\" NO_BUILDS=\"1\""));
		assertEquals("Container table have been dropped", completed(run("DELETE_CONTAINER", "")));
		// Every table whose name starts with SETS is gone, the membership and update tables among
		// them.
		assertEquals(List.of(), repository.longs("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'SETS%'"));
		// a later build creates them again: order totals above 1000 outside the UK
		completed(run("BUILD_SET", "SET_IDENTIFIER=\"set_big_spenders\" NO_BUILDS=\"1\""));
		assertEquals(List.of(1L, 3L, 6L, 8L, 15L, 18L, 19L), members("set_big_spenders", CURRENT));
	}

	@Test
	void containersSetsListsTheSetsAndGroups() throws Exception {
		String result = completed(run("CONTAINERS_SETS", ""));
		assertTrue(result.startsWith("<SERVICE_RESPONSE><SET_CONTAINER SET_IDENTIFIER=\"CustomerSets\">"), result);
		// Splitting with limit -1 keeps a trailing empty part, so the parts minus one count each
		// "<SET " occurrence; the space leaves out SET_CONTAINER.
		assertEquals(9, result.split("<SET ", -1).length - 1, result);
		// The Java escape puts one backslash between the folder and the set name in SET_PATH.
		assertTrue(result.contains("SET_IDENTIFIER=\"set_monthly_buyers\" NAME=\"Monthly buyers\" SET_TYPE=\"TEMPORAL\" SET_PATH=\"Periodic\\Monthly buyers\""), result);
		assertTrue(result.contains("<PROCESSING_GROUP GROUP_IDENTIFIER=\"grp_marketing\" NAME=\"Marketing group\""), result);
	}

	@Test
	void badRequestsAnswerAnErrorDocument() throws Exception {
		// A request cut off mid-tag is answered at once with an EXCEPTION error rather than a
		// task.
		String malformed = reference.ServiceRequest("<SERVICE_REQUEST SERIALIZED_SESSION=\"x\"><BUILD_SET");
		assertTrue(malformed.contains("<ERROR ") && malformed.contains("TYPE=\"EXCEPTION\""), malformed);

		// no build manager yet for the container: refused at once; a known container: its task ends in error
		String refused = reference.ServiceRequest(request("", "BUILD_SET", "SET_IDENTIFIER=\"s\" NO_BUILDS=\"1\"", null).replace(SampleRepository.CONTAINER, "NoContainer"));
		assertTrue(refused.contains("<ERROR MESSAGE=\"No serialized session given\" TYPE=\"SDK_EXCEPTION\""), refused);
		// This request makes the container known, so the next build with an empty session is
		// queued as a task rather than refused.
		completed(run("CONTAINERS_SETS", ""));
		String failed = await(reference.ServiceRequest(request("", "BUILD_SET", "SET_IDENTIFIER=\"set_fr_de\" NO_BUILDS=\"1\"", null)));
		assertEquals("ERROR", attribute(failed, "STATUS"), failed);
		// The failed task's result is a whole XML document that carries the same SDK error.
		assertTrue(failed.contains("<![CDATA[<?xml") && failed.contains("MESSAGE=\"No serialized session given\" TYPE=\"SDK_EXCEPTION\""), failed);
	}

	@Test
	void serviceStopReturnsOnceTheQueuesAreEmpty() throws Exception {
		// a service of its own (the other tests keep the first reference)
		SetMaterializationService service = SetsExample.startServer(logon);
		// Narrowed again after the second startServer so that the requests reach the service about
		// to stop.
		SetMaterializationPJSService stopping = SetMaterializationPJSServiceHelper.narrow(ORB.init().resolve_initial_references(SetsExample.SERVICE_NAME));
		// Two identical builds are queued before the stop, and both must finish.
		String first = send(stopping, "BUILD_SET", "SET_IDENTIFIER=\"set_italy_or_unknown\" NO_BUILDS=\"1\"");
		String second = send(stopping, "BUILD_SET", "SET_IDENTIFIER=\"set_italy_or_unknown\" NO_BUILDS=\"1\"");

		// serviceStop returns only after both queued tasks have completed, as the checks below
		// require.
		service.serviceStop();
		assertTrue(service.getContainerThreadManager().canShutdown());
		for (String task : List.of(first, second))
			assertEquals("COMPLETE", service.getContainerThreadManager().getTask(attribute(task, "TASK_IDENTIFIER"), SampleRepository.CONTAINER).getStatus().name());
		// Once the service has stopped, a new request is refused with an error rather than queued.
		String refused = send(stopping, "CONTAINERS_SETS", "");
		assertTrue(refused.contains("<ERROR MESSAGE=\"Service is shutting down\""), refused);
	}
}
