/*
 * Checks ServicesManager against the sample repository. Loading a container's segmentation sets
 * each table's created flag from what the database holds. A stored revision that is newer but
 * fails to load is not kept, so every later call tries it again until it loads.
 */
package com.torvevia.sets.materialization.managers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.torvevia.dsl.framework.session.ManagedSession;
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
			// Only the set update table is made here, so the assertions below can tell a flag read
			// from the database apart from the history and membership flags, which must stay
			// false.
			statement.execute("CREATE TABLE SETS_UPDATE (SET_UUID VARCHAR(64))");
		}
		String session = SetsExample.logon().getSerializedSession();

		// The manager loads the container given to its constructor; the no-argument getter returns
		// that segmentation.
		BusinessSegmentation segmentation = new ServicesManager(session, SampleRepository.CONTAINER).getBusinessSegmentation();
		// only the set update table exists; the universe was attached for the check only
		assertTrue(segmentation.getSetUpdateTable().isIsTableCreated());
		assertFalse(segmentation.getSetHistoryUpdateTable().isIsTableCreated());
		assertFalse(segmentation.getSubjects().get(0).getMembershipTable().isIsTableCreated());
		assertNull(segmentation.getUniverse());
	}

	@Test
	void aNewerContainerFailingValidationIsNotCachedAsTheLatest() throws Exception {
		SampleRepository repository = SampleRepository.install();
		SetServicesContribution.register();
		String session = SetsExample.logon().getSerializedSession();
		ServicesManager manager = new ServicesManager(session, SampleRepository.CONTAINER);
		// One managed session serves all three calls below, so the only thing that changes between
		// them is the files on disk.
		ManagedSession managedSession = manager.getManagedSession(session);
		Path sets = repository.folder.resolve(SampleRepository.CONTAINER + ".sets.xml");
		Path universe = repository.folder.resolve(SampleRepository.UNIVERSE + ".unx.xml"), moved = universe.resolveSibling("moved");
		// Every <long>1</long> in the stored sets file becomes <long>2</long>, which the last
		// assertion reads back as sets revision 2.
		Files.writeString(sets, Files.readString(sets).replace("<long>1</long>", "<long>2</long>"));
		// With the universe file moved aside, loading the newer revision cannot resolve its
		// universe.
		Files.move(universe, moved);
		// revision 2 is newer, but its universe cannot be found: each call fails, not only the first
		assertThrows(Exception.class, () -> manager.getBusinessSegmentation(SampleRepository.CONTAINER, managedSession));
		assertThrows(Exception.class, () -> manager.getBusinessSegmentation(SampleRepository.CONTAINER, managedSession));
		// Once the file is back, the same manager loads revision 2, so neither failed call left a
		// result that blocks the retry.
		Files.move(moved, universe);
		assertEquals(2, manager.getBusinessSegmentation(SampleRepository.CONTAINER, managedSession).getSynchroInfo().getSetsRevision());
	}
}
