package com.torvevia.sets.rebuildservice.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.BusinessStringYesNo;
import com.torvevia.mds.sets.businessset.QueryPanelStep;
import com.torvevia.mds.sets.businessset.StringFilter;
import com.torvevia.mds.sets.businessset.VisualDataObject;
import com.torvevia.mds.sets.businessset.VisualDataObjectValue;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.sets.businessset.StepAction;
import com.torvevia.sets.rebuildservice.SetRebuildService;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.services.SetServicesContribution;

/**
 * The step queries of the sample sets, built by SetRebuildService.buildSet on H2, give the customers that the sample
 * data holds (expected ids worked out by hand from customers.sql).
 */
class StepQueryHandlerTest {
	private SampleSets sample;
	private SetRebuildService service;

	@BeforeEach
	void setUp() throws Exception {
		SetServicesContribution.register();
		sample = new SampleSets();
		service = new SetRebuildService();
		service.init(sample.session);
	}

	private static List<Long> ids(String ids) {
		return Arrays.stream(ids.split(" ")).map(Long::valueOf).collect(Collectors.toList());
	}

	/** Builds the set as the build jobs do; the executed statements are returned. */
	private List<String> build(BusinessSet set) {
		TaskParameters task = new TaskParameters(sample.segmentation, sample.universe, set, sample.solver);
		task.setRetrieveSQLStatements(true);
		service.buildSet(task);
		return task.getExecutedStatements();
	}

	/** Whether the first build went through temp tables of the set's steps, as the step by step strategy does. */
	private static boolean stepByStep(List<String> statements, String setIdentifier) {
		return statements.stream().anyMatch(s -> s.contains("STO" + setIdentifier));
	}

	@ParameterizedTest(name = "{0}")
	@CsvSource({
			// value list with <Null> (Italy or no country) ADD yes/no on a date (born before 1960)
			"set_italy_or_unknown, 8 15 17 18 19 20",
			// query panel: Spain or Italy, or score above 80
			"set_south_or_high_score, 3 8 13 14 15 16 17 18",
			// query panel with its country prompt answered UK and Spain
			"set_prompted_countries, 10 11 12 13 14 15 16" })
	void combinationStrategyGivesTheMembers(String setIdentifier, String expected) throws Exception {
		assertFalse(stepByStep(build(sample.set(setIdentifier)), setIdentifier), "combination strategy");
		assertEquals(ids(expected), sample.members(setIdentifier));
	}

	@Test
	void aSubtractStepTakesOutWhatAllItsObjectsSelectAndANoCountryIsNotAYesOnIt() throws Exception {
		// France and Germany {1..9}, less one step of newsletter Y and score 50+: 1, 3, 6 and 8 go, not any with one of the two
		BusinessSet news = sample.loadSegmentation().getSetFromIdentifier("set_news_score");
		BusinessStep subtract = step(news, 0, StepAction.SUBTRACT, 2);
		subtract.getDetails().add(news.getSteps().get(1).getDetails().get(0));
		BusinessSet set = sample.set("set_fr_de");
		set.getSteps().add(subtract);
		assertFalse(stepByStep(build(set), "set_fr_de"), "combination strategy");
		assertEquals(ids("2 4 5 7 9"), sample.members("set_fr_de"));

		// newsletter Y, score 50+ {1,3,6,8,10,14,18,19}, less country UK: Yes: 10 goes, 19 (no country) stays
		VisualDataObject uk = new VisualDataObject();
		uk.setBusinessObjectReference(new ObjectReference());
		uk.getBusinessObjectReference().setIdentifier("obj_country");
		uk.setYesNo(new BusinessStringYesNo());
		((BusinessStringYesNo) uk.getYesNo()).setStringFilter(StringFilter.EQUALS);
		((BusinessStringYesNo) uk.getYesNo()).setValue("UK");
		uk.getVdObjectValues().add(new VisualDataObjectValue());
		uk.getVdObjectValues().get(0).setValue("Yes");
		subtract = step(sample.loadSegmentation().getSetFromIdentifier("set_news_score"), 0, StepAction.SUBTRACT, 3);
		subtract.setIdentifier("set_news_score_step3");
		subtract.getDetails().set(0, uk);
		set = sample.set("set_news_score");
		set.getSteps().add(subtract);
		build(set);
		assertEquals(ids("1 3 6 8 14 18 19"), sample.members("set_news_score"));
	}

	@Test
	void aMeasureWithOnlyTheNullOptionKeepsItsIsNull() throws Exception {
		try (Connection connection = sample.repository.connect(); Statement statement = connection.createStatement()) {
			statement.execute("ALTER TABLE ORDERS ALTER COLUMN AMOUNT SET NULL");
			statement.execute("UPDATE ORDERS SET AMOUNT = NULL WHERE CUSTOMER_ID = 12");
		}
		// the set's value list becomes the order amount with <Null> alone: 12 (its one order has no amount),
		// or born before 1960 (8 and 15) as the set's other step adds
		BusinessSet set = sample.set("set_italy_or_unknown");
		VisualDataObject object = (VisualDataObject) set.getSteps().get(0).getDetails().get(0);
		object.getBusinessObjectReference().setIdentifier("obj_order_amount");
		object.getVdObjectValues().remove(0);
		build(set);
		assertEquals(ids("8 12 15"), sample.members("set_italy_or_unknown"));
	}

	@Test
	void visualSetStepForcesStepByStep() throws Exception {
		build(sample.set("set_fr_de"));
		build(sample.set("set_news_score"));

		// union {1..10,14,18,19} flagged 1, intersection {1,3,6,8} flagged 2: selection 1 = in the union only
		assertTrue(stepByStep(build(sample.set("set_either_not_both")), "set_either_not_both"), "step by step strategy");
		assertEquals(ids("2 4 5 7 9 10 14 18 19"), sample.members("set_either_not_both"));
	}

	@Test
	void anIntersectionCountsEachIdOfASetReadThroughItsQuerySpecOnce() throws Exception {
		build(sample.set("set_fr_de"));
		build(sample.set("set_news_score"));
		// the intersection's second set read through a query of Spain or Italy, or score above 80, that gives
		// a row per order: 3 and 8 (three and four orders) are in both; 13, 14, 17 and 18 (two each) in one
		String spec = ((QueryPanelStep) sample.set("set_south_or_high_score").getSteps().get(0).getDetails().get(0)).getQuerySpec();
		BusinessSet set = sample.set("set_either_not_both");
		((VisualSetParentUniverse) set.getSteps().get(0).getDetails().get(0)).getVsUniverses().get(1).getVsUniverseSets().get(1).setQuerySpec(spec.replace(
				"<void property=\"resultObjects\">", "<void property=\"resultObjects\"><void method=\"add\"><object class=\"com.sap.sl.queryspec.ResultObject\">"
						+ "<void property=\"identifier\"><string>obj_order_date</string></void></object></void>"));

		build(set);
		assertEquals(ids("1 2 4 5 6 7 9 10 14 18 19"), sample.members("set_either_not_both"));
	}

	@Test
	void stepByStepRunsStartAddSubtractKeep() throws Exception {
		build(sample.set("set_fr_de"));
		build(sample.set("set_news_score"));
		BusinessSet set = sample.set("set_italy_or_unknown");
		List<BusinessStep> steps = set.getSteps();
		// its steps replaced by steps of the other sample sets (from fresh copies of the container)
		steps.clear();
		// the first step given as ADD: it is taken as START
		steps.add(step(sample.loadSegmentation().getSetFromIdentifier("set_fr_de"), 0, StepAction.ADD, 1));
		steps.add(step(sample.loadSegmentation().getSetFromIdentifier("set_either_not_both"), 0, StepAction.ADD, 2));
		steps.add(step(sample.loadSegmentation().getSetFromIdentifier("set_big_spenders"), 1, StepAction.SUBTRACT, 3));
		steps.add(step(sample.loadSegmentation().getSetFromIdentifier("set_news_score"), 1, StepAction.KEEP, 4));

		// START France/Germany {1..9}; ADD the visual set {2,4,5,7,9,10,14,18,19}: 4 more;
		// SUBTRACT UK: 10 goes; KEEP score >= 50; each step counted on its own
		build(set);
		assertEquals(ids("1 3 4 6 8 14 18 19"), sample.members("set_italy_or_unknown"));
		assertEquals(Arrays.asList(9L, 13L, 12L), steps.subList(0, 3).stream().map(BusinessStep::getCount).collect(Collectors.toList()));
	}

	private static BusinessStep step(BusinessSet from, int index, StepAction action, int sequence) {
		BusinessStep step = from.getSteps().get(index);
		step.setStepAction(action);
		step.setSequence(sequence);
		return step;
	}
}
