package com.torvevia.sets.materialization.managers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.example.SetsExample;
import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.sets.SampleRepository;

class CMSHistoryManagerTest {

	@Test
	void groupHistoryRecordIsFiledUnderTheContainersObject() throws Exception {
		SampleRepository.install();
		IEnterpriseSession enterpriseSession = SetsExample.logon();
		ManagedSession session = SetsExample.managedSession(enterpriseSession);
		BusinessSegmentation segmentation = new SetsProviderService().getBusinessSegmentation(ResourceID.create(SampleRepository.CONTAINER), true);
		ProcessingGroup group = segmentation.getGroupFromIdentifier("grp_marketing");

		CMSHistoryManager manager = new CMSHistoryManager(segmentation, session);
		manager.addGroupHistoryRecord(session, group, "France and Germany: OK : Count 9", true);
		manager.addGroupHistoryRecord(session, group, "failed", false);

		IInfoStore store = (IInfoStore) enterpriseSession.getService("InfoStore");
		IInfoObjects records = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + manager.dslSetsID);
		assertEquals(2, records.size());
		IInfoObject passed = (IInfoObject) records.get(0);
		assertEquals("Marketing group", passed.getTitle());
		assertEquals(1, passed.properties().get(PropertyIDs.SI_SCHEDULE_STATUS));
		assertEquals("France and Germany: OK : Count 9", passed.properties().get(PropertyIDs.SI_OBJECTINFO));
		assertEquals("grp_marketing::GROUP::Marketing group", passed.properties().get(PropertyIDs.SI_DATA));
		assertEquals(3, ((IInfoObject) records.get(1)).properties().get(PropertyIDs.SI_SCHEDULE_STATUS));
	}
}
