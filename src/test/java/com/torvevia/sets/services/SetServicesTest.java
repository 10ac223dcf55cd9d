/*
 * Checks two services that the managed session serves once the contribution is registered: a set
 * serialized to XML and read back builds the expected members, and the dependency checker lists
 * the sets that a visual set step reads. Each test uses a fresh sample database and container.
 */
package com.torvevia.sets.services;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.rebuildservice.SetRebuildService;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.rebuildservice.query.SampleSets;

/** The sets services as a managed session serves them, on the sample container (expected ids from customers.sql). */
class SetServicesTest {
	private SampleSets sample;
	private ISetServices services;

	@BeforeEach
	void setUp() throws Exception {
		// Registered before the session is asked for ISetServices.
		SetServicesContribution.register();
		sample = new SampleSets();
		services = (ISetServices) sample.session.getService(ISetServices.class);
	}

	@Test
	void deserializedSetBuildsTheSameMembers() throws Exception {
		SetRebuildService rebuild = new SetRebuildService();
		rebuild.init(sample.session);
		// value list with <Null> ADD yes/no on a date; query panel with its prompt answered UK and Spain
		for (String[] expected : new String[][] { { "set_italy_or_unknown", "[8, 15, 17, 18, 19, 20]" },
				{ "set_prompted_countries", "[10, 11, 12, 13, 14, 15, 16]" } }) {
			BusinessSet set = sample.set(expected[0]);
			String xml = services.serializeSet(set, false);
			// The description survives into the XML.
			assertTrue(xml.contains(set.getDescription()), xml);

			BusinessSet copy = services.deSerializeSet(xml, false);
			// The copy keeps the original identifier, so its rows are read back under that
			// identifier.
			rebuild.buildSet(new TaskParameters(sample.segmentation, sample.universe, copy, sample.solver));
			// Compared as list text, which also checks the order.
			assertEquals(expected[1], sample.members(expected[0]).toString());
		}
	}

	@Test
	void dependencyCheckerFindsTheSetsOfAVisualSetStep() throws Exception {
		Set<String> underlying = services.getDependencyChecker(sample.segmentation).getDirectlyUnderlyingSets(sample.set("set_either_not_both"))
				.stream().map(BusinessSet::getIdentifier).collect(Collectors.toSet());
		assertEquals(Set.of("set_fr_de", "set_news_score"), underlying);
		// A set without a visual set step has no underlying sets.
		assertEquals(Set.of(), services.getDependencyChecker(sample.segmentation).getDirectlyUnderlyingSets(sample.set("set_fr_de")));
	}
}
