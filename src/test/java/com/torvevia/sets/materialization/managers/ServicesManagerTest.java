package com.torvevia.sets.materialization.managers;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.torvevia.example.SetsExample;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.services.SetServicesContribution;

class ServicesManagerTest {

	@Test
	void containerIsLoadedWithItsTableFlagsFromTheDatabaseAndBuildManagerStarts() throws Exception {
		SampleRepository repository = SampleRepository.install();
		SetServicesContribution.register();
		try (Connection connection = repository.connect(); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE SETS_UPDATE (SET_UUID VARCHAR(64))");
		}
		String session = SetsExample.logon().getSerializedSession();

		BusinessSegmentation segmentation = new ServicesManager(session, SampleRepository.CONTAINER).getBusinessSegmentation();
		// only the set update table exists; the universe was attached for the check only
		assertTrue(segmentation.getSetUpdateTable().isIsTableCreated());
		assertFalse(segmentation.getSetHistoryUpdateTable().isIsTableCreated());
		assertFalse(segmentation.getSubjects().get(0).getMembershipTable().isIsTableCreated());
		assertNull(segmentation.getUniverse());
	}
}
