/*
 * Checks that the serializer's task status answer and plain error answer parse as XML. Each ERROR
 * element must carry the exception's message, a TYPE code and a stack trace as its text.
 */
package com.torvevia.sets.materialization.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;

/**
 * Writing the error answers that a client reads back.
 */
class XMLSetServiceSerializerTest {

	private final ISetServiceSerializer serializer = XMLSetServiceSerializer.createXMLSetServiceSerializer();

	/**
	 * Parses a string into a DOM document and returns its root element, so an answer can be read
	 * back with the standard parser.
	 */
	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	void writesStatusAndErrorThatReadBack() throws Exception {
		String failed = serializer.serializeCheckTaskStatus("t2", TaskStatus.ERROR, 0, "", new SetRebuildServiceException("bad set"), null);
		// The status answer holds a second XML document as the value of its root's first child
		// node, so it is parsed twice to reach the ERROR element.
		Element error = (Element) parse(parse(failed).getFirstChild().getNodeValue()).getElementsByTagName("ERROR").item(0);
		assertEquals("bad set", error.getAttribute("MESSAGE"));
		// TYPE names the kind of failure, here SET_REBUILD_EXCEPTION for a
		// SetRebuildServiceException.
		assertEquals("SET_REBUILD_EXCEPTION", error.getAttribute("TYPE"));
		assertTrue(error.getTextContent().contains("SetRebuildServiceException"));
		// A RuntimeException built from a cause alone has the message
		// "java.lang.IllegalStateException: wrapped", yet MESSAGE must be "wrapped", the cause's
		// own message.
		assertEquals("wrapped", parse(serializer.serializeError(new RuntimeException(new IllegalStateException("wrapped")))).getElementsByTagName("ERROR").item(0).getAttributes().getNamedItem("MESSAGE").getNodeValue());
		// a cause without a message: the wrapper's message, and the cause's trace
		Element unnamed = (Element) parse(serializer.serializeError(new RuntimeException("outer", new NullPointerException()))).getElementsByTagName("ERROR").item(0);
		assertEquals("outer", unnamed.getAttribute("MESSAGE"));
		// A NullPointerException without a message prints as its bare class name, so the trace
		// text begins with it.
		assertTrue(unnamed.getTextContent().startsWith("java.lang.NullPointerException"), unnamed::getTextContent);
	}
}
