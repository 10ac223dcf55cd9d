package com.torvevia.sets.materialization.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.materialization.request.*;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;

/**
 * Reading each request type and writing the answers that a client reads back.
 */
class XMLSetServiceSerializerTest {

	private final ISetServiceSerializer serializer = XMLSetServiceSerializer.createXMLSetServiceSerializer();

	private ServiceRequest read(String body) throws Exception {
		return serializer.getRequest("<SERVICE_REQUEST SERIALIZED_SESSION=\"S1\">" + body + "</SERVICE_REQUEST>");
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	void readsEveryRequestType() throws Exception {
		BuildSet buildSet = (BuildSet) read("<BUILD_SET SET_CONTAINER=\"C\" SET_IDENTIFIER=\"s1\" NO_BUILDS=\"3\" GET_SQL=\"true\"/>");
		assertEquals(RequestType.BUILD_SET, buildSet.getRequestType());
		assertEquals("C", buildSet.getSetContainerGUID());
		assertEquals("s1", buildSet.getObjectIdentifier());
		assertEquals(3, buildSet.getNumberOfBuilds());
		assertTrue(buildSet.isRetrieveSQLStatements());
		assertEquals("S1", buildSet.getSerializedSession());

		BuildSerializedSet serialized = (BuildSerializedSet) read("<BUILD_SERIALIZED_SET SET_CONTAINER=\"C\" SET_IDENTIFIER=\"s2\" NO_BUILDS=\"1\">"
				+ "<![CDATA[<SET a=\"1\"/>]]><SERIALIZED_DEPENDANCY><![CDATA[<DEPS/>]]></SERIALIZED_DEPENDANCY></BUILD_SERIALIZED_SET>");
		assertEquals(RequestType.BUILD_SERIALIZED_SET, serialized.getRequestType());
		assertEquals("<SET a=\"1\"/>", serialized.getSerializedSet());
		assertEquals("<DEPS/>", serialized.getSerializedDependancies());
		assertFalse(serialized.isRetrieveSQLStatements());

		BuildGroup group = (BuildGroup) read("<BUILD_GROUP SET_CONTAINER=\"C\" GROUP_IDENTIFIER=\"g1\" NO_BUILDS=\"1\" IS_SCHEDULING=\"true\"/>");
		assertEquals("g1", group.getObjectIdentifier());
		assertTrue(group.isScheduling());

		EmptySet empty = (EmptySet) read("<EMPTY_SET SET_CONTAINER=\"C\" SET_IDENTIFIER=\"s1\" SUBJECT_IDENTIFIER=\"subj\"/>");
		assertEquals(RequestType.EMPTY_SET, empty.getRequestType());
		assertEquals("subj", empty.getSubjectIdentifier());

		PurgeGroup purge = (PurgeGroup) read("<PURGE_GROUP SET_CONTAINER=\"C\" GROUP_IDENTIFIER=\"g1\"/>");
		assertEquals(RequestType.PURGE_GROUP, purge.getRequestType());
		assertEquals("g1", purge.getObjectIdentifier());

		ServiceRequest delete = read("<DELETE_CONTAINER SET_CONTAINER=\"C\"/>");
		assertEquals(RequestType.DELETE_CONTAINER, delete.getRequestType());

		SetsContainerRequest sets = (SetsContainerRequest) read("<CONTAINERS_SETS SET_CONTAINER=\"C\"/>");
		assertEquals(RequestType.CONTAINERS_SETS, sets.getRequestType());
		assertEquals("C", sets.getSetContainerGUID());

		CheckProgressRequest check = (CheckProgressRequest) read("<CHECK_STATUS TASK_IDENTIFIER=\"t9\" SET_CONTAINER=\"C\"/>");
		assertEquals(RequestType.CHECK_PROGRESS, check.getRequestType());
		assertEquals("t9", check.getTaskIdentifier());
		assertEquals("C", check.getSetContainerGUID());
		assertEquals("S1", check.getSerializedSession());
	}

	@Test
	void writesStatusAndErrorThatReadBack() throws Exception {
		String status = serializer.getResponse(serializer.serializeCheckTaskStatus("t1", TaskStatus.COMPLETE, 2, "<SET_UPDATE/>", null, List.of("select 1")));
		Element check = (Element) parse(status).getElementsByTagName("CHECK_STATUS").item(0);
		assertEquals("t1", check.getAttribute("TASK_IDENTIFIER"));
		assertEquals("COMPLETE", check.getAttribute("STATUS"));
		assertEquals("2", check.getAttribute("NO_BUILDS"));
		assertEquals("<SET_UPDATE/>", check.getFirstChild().getNodeValue());
		assertEquals("select 1", ((Element) check.getElementsByTagName("SQL").item(0)).getAttribute("TEXT"));

		String failed = serializer.serializeCheckTaskStatus("t2", TaskStatus.ERROR, 0, "", new SetRebuildServiceException("bad set"), null);
		Element error = (Element) parse(parse(failed).getFirstChild().getNodeValue()).getElementsByTagName("ERROR").item(0);
		assertEquals("bad set", error.getAttribute("MESSAGE"));
		assertEquals("SET_REBUILD_EXCEPTION", error.getAttribute("TYPE"));
		assertTrue(error.getTextContent().contains("SetRebuildServiceException"));
		assertEquals("wrapped", parse(serializer.serializeError(new RuntimeException(new IllegalStateException("wrapped")))).getElementsByTagName("ERROR").item(0).getAttributes().getNamedItem("MESSAGE").getNodeValue());
	}

	@Test
	void containerSetsListsSetsWithStepsAndGroups() throws Exception {
		SampleRepository.install();
		BusinessSegmentation segmentation = new SetsProviderService().getBusinessSegmentation(ResourceID.create(SampleRepository.CONTAINER), true);
		String sets = XMLSetServiceSerializer.createXMLSetServiceSerializer().serializeGetSets(segmentation);
		assertTrue(sets.startsWith("<SET_CONTAINER SET_IDENTIFIER=\"CustomerSets\">"), sets);
		assertTrue(sets.contains("<SET SET_IDENTIFIER=\"set_fr_de\" NAME=\"France and Germany\" SET_TYPE=\"STANDARD\" SET_PATH=\"Marketing\\France and Germany\" />"), sets);
		assertTrue(sets.contains("SET_IDENTIFIER=\"set_monthly_buyers\" NAME=\"Monthly buyers\" SET_TYPE=\"TEMPORAL\" SET_PATH=\"Periodic\\Monthly buyers\""), sets);
		assertTrue(sets.contains("<PROCESSING_GROUP GROUP_IDENTIFIER=\"grp_marketing\" NAME=\"Marketing group\" />"), sets);
	}
}
