/*
 * Turns each call into one XML request document, passes it as a single string to the CORBA
 * ServiceRequest operation of the object that the ORB resolves under the service name, and parses
 * the XML answer into a TaskResponse. The seven interface methods only choose an action tag and a
 * flat name/value attribute array. send writes the document, makes the remote call and fills in
 * missing error details, while readResponse walks the answer token by token. One pull-parser
 * factory, created lazily under a class lock, is shared by every instance for both writing and
 * reading.
 */
package com.torvevia.sets.materialization.client;

import com.torvevia.sets.materialization.client.task.BuildOptions;
import com.torvevia.sets.materialization.client.task.TaskResponse;
import com.torvevia.sets.materialization.service.SetMaterializationPJSServiceHelper;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Client of the set materialization service: writes each call as the request XML that
 * XMLSetServiceSerializer reads, sends it through the ORB reference registered under
 * {@link #SERVICE_NAME}, and reads the task state from the answer.
 */
public class SetMaterializationServiceClient implements ISetMaterializationService {

	/**
	 * Name of the service for the enterprise session and of its ORB reference.
	 */
	public static final String SERVICE_NAME = "SetMaterializationService";

	/**
	 * Every element and attribute is written and looked up with no namespace, so the
	 * namespace-aware parser matches the plain attribute names of the answer.
	 */
	private static final String NAME_SPACE = "";
	private static final String SERVICE_REQUEST = "SERVICE_REQUEST";
	private static final String SERIALIZED_SESSION = "SERIALIZED_SESSION";
	private static final String BUILD_SET = "BUILD_SET";
	private static final String BUILD_SERIALIZED_SET = "BUILD_SERIALIZED_SET";
	private static final String BUILD_GROUP = "BUILD_GROUP";
	private static final String PURGE_GROUP = "PURGE_GROUP";
	private static final String EMPTY_SET = "EMPTY_SET";
	private static final String DELETE_CONTAINER = "DELETE_CONTAINER";
	private static final String CHECK_STATUS = "CHECK_STATUS";
	private static final String SET_CONTAINER = "SET_CONTAINER";
	private static final String SUBJECT_IDENTIFIER = "SUBJECT_IDENTIFIER";
	private static final String SET_IDENTIFIER = "SET_IDENTIFIER";
	private static final String GROUP_IDENTIFIER = "GROUP_IDENTIFIER";
	private static final String NO_BUILDS = "NO_BUILDS";
	private static final String GET_SQL = "GET_SQL";
	private static final String STATUS = "STATUS";
	private static final String TASK_IDENTIFIER = "TASK_IDENTIFIER";
	private static final String SERIALIZED_DEPENDANCY = "SERIALIZED_DEPENDANCY";
	private static final String SQL_STATEMENTS = "SQL_STATEMENTS";
	private static final String SQL = "SQL";
	private static final String TEXT = "TEXT";
	private static final String ERROR = "ERROR";
	private static final String MESSAGE = "MESSAGE";
	private static final String STACK_TRACE = "STACK_TRACE";

	/**
	 * Null until the first request; only getFactory reads or sets it.
	 */
	private static XmlPullParserFactory factory;

	/**
	 * Registers this client with the enterprise SDK under {@link #SERVICE_NAME}, so that
	 * IEnterpriseSession.getService(SERVICE_NAME) gives one.
	 */
	public static void register() {
		// The lambda ignores the session it is given and makes a new client each time; the client
		// has no instance fields, so any two instances behave the same.
		CrystalEnterprise.registerService(SERVICE_NAME, session -> new SetMaterializationServiceClient());
	}

	@Override
	public TaskResponse buildSet(IEnterpriseSession session, String containerIdentifier, String setIdentifier,
			BuildOptions options) throws Exception {
		// The array alternates names and values; options must not be null since its getters are
		// called. Default options give NO_BUILDS="1" GET_SQL="false".
		return send(session, BUILD_SET, new String[] { SET_CONTAINER, containerIdentifier, SET_IDENTIFIER, setIdentifier,
				NO_BUILDS, String.valueOf(options.getNumOfBuilds()), GET_SQL, String.valueOf(options.isRetrieveSQL()) }, null, null);
	}

	@Override
	public TaskResponse buildSerializedSet(IEnterpriseSession session, String containerIdentifier, String setIdentifier,
			String serializedSet, BuildOptions options) throws Exception {
		// Only this action passes a serialized set, so only its request carries CDATA content and
		// possibly the SERIALIZED_DEPENDANCY element.
		return send(session, BUILD_SERIALIZED_SET, new String[] { SET_CONTAINER, containerIdentifier, SET_IDENTIFIER, setIdentifier,
				NO_BUILDS, String.valueOf(options.getNumOfBuilds()), GET_SQL, String.valueOf(options.isRetrieveSQL()) },
				serializedSet, options.getSerializedDependancies());
	}

	@Override
	public TaskResponse buildGroup(IEnterpriseSession session, String containerIdentifier, String groupIdentifier,
			BuildOptions options) throws Exception {
		return send(session, BUILD_GROUP, new String[] { SET_CONTAINER, containerIdentifier, GROUP_IDENTIFIER, groupIdentifier,
				NO_BUILDS, String.valueOf(options.getNumOfBuilds()), GET_SQL, String.valueOf(options.isRetrieveSQL()) }, null, null);
	}

	@Override
	public TaskResponse emptySet(IEnterpriseSession session, String containerIdentifier, String subjectIdentifier,
			String setIdentifier) throws Exception {
		// A null subjectIdentifier leaves the SUBJECT_IDENTIFIER attribute out of the request,
		// because send skips null values.
		return send(session, EMPTY_SET, new String[] { SET_CONTAINER, containerIdentifier, SET_IDENTIFIER, setIdentifier,
				SUBJECT_IDENTIFIER, subjectIdentifier }, null, null);
	}

	@Override
	public TaskResponse purgeGroup(IEnterpriseSession session, String containerIdentifier, String groupIdentifier)
			throws Exception {
		return send(session, PURGE_GROUP, new String[] { SET_CONTAINER, containerIdentifier, GROUP_IDENTIFIER, groupIdentifier },
				null, null);
	}

	@Override
	public TaskResponse dropAllContainerTables(IEnterpriseSession session, String containerIdentifier) throws Exception {
		return send(session, DELETE_CONTAINER, new String[] { SET_CONTAINER, containerIdentifier }, null, null);
	}

	@Override
	public TaskResponse checkTaskStatus(IEnterpriseSession session, String taskIdentifier, String containerIdentifier)
			throws Exception {
		// Unlike the other actions, the task identifier comes first; attribute order is only
		// cosmetic, since readers look attributes up by name.
		return send(session, CHECK_STATUS, new String[] { TASK_IDENTIFIER, taskIdentifier, SET_CONTAINER, containerIdentifier },
				null, null);
	}

	/**
	 * Writes the request (attributes as name/value pairs, null values left out; a serialized set and its
	 * dependencies in CDATA sections right after the action tag), sends it and reads the answer.
	 */
	private TaskResponse send(IEnterpriseSession session, String action, String[] attributes, String serializedSet,
			String serializedDependancies) throws Exception {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = getFactory().newSerializer();
		serializer.setOutput(writer);
		serializer.startTag(NAME_SPACE, SERVICE_REQUEST);
		String serializedSession = session.getSerializedSession();
		// A session without a serialized form sends a request with no SERIALIZED_SESSION
		// attribute.
		if (serializedSession != null)
			serializer.attribute(NAME_SPACE, SERIALIZED_SESSION, serializedSession);
		serializer.startTag(NAME_SPACE, action);
		// The array must have even length, because the value at i + 1 is read for each name at i.
		for (int i = 0; i < attributes.length; i += 2) {
			// A null value is dropped rather than written as the text "null".
			if (attributes[i + 1] != null)
				serializer.attribute(NAME_SPACE, attributes[i], attributes[i + 1]);
		}
		// XmlSerializer accepts attributes only right after startTag, so the attribute loop must
		// come before this first content of the action element.
		if (serializedSet != null) {
			serializer.cdsect(serializedSet);
			// Null or empty dependencies write no SERIALIZED_DEPENDANCY element at all.
			if (serializedDependancies != null && !serializedDependancies.isEmpty()) {
				serializer.startTag(NAME_SPACE, SERIALIZED_DEPENDANCY);
				serializer.cdsect(serializedDependancies);
				serializer.endTag(NAME_SPACE, SERIALIZED_DEPENDANCY);
			}
		}
		serializer.endTag(NAME_SPACE, action);
		serializer.endTag(NAME_SPACE, SERVICE_REQUEST);
		// endDocument closes any open tags and flushes the output, so the writer holds the whole
		// document before it is sent.
		serializer.endDocument();

		// ORB.init() with no arguments returns the process-wide singleton ORB. A name the ORB
		// cannot resolve makes resolve_initial_references throw, and that exception leaves the
		// method.
		ORB orb = ORB.init();
		String answer = SetMaterializationPJSServiceHelper.narrow(orb.resolve_initial_references(SERVICE_NAME))
				.ServiceRequest(writer.toString());
		TaskResponse response = readResponse(answer);
		// This keeps getErrorDetails non-null for any ERROR answer. For example, status ERROR with
		// no CDATA and task 42 gives the message "Task 42 failed" with an empty stack trace.
		if (response.getStatus() == TaskStatus.ERROR && response.getErrorDetails() == null) {
			String message = response.getResult().isEmpty() ? "Task " + response.getIdentifier() + " failed" : response.getResult();
			response.setErrorDetails(new TaskResponse.ErrorDetails(message, ""));
		}
		return response;
	}

	/**
	 * Reads a CHECK_STATUS answer (its CDATA is the result, or the error document when the task failed)
	 * or an ERROR answer (status ERROR with its message and stack trace).
	 */
	private TaskResponse readResponse(String answer) throws Exception {
		TaskResponse response = new TaskResponse();
		XmlPullParser parser = getFactory().newPullParser();
		parser.setInput(new StringReader(answer));
		String errorMessage = null;
		// nextToken is used instead of next because next reports CDATA as plain TEXT, and the
		// CDSECT branch would never run.
		for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
			if (event == XmlPullParser.CDSECT) {
				String content = parser.getText();
				// CDATA normally follows the CHECK_STATUS start tag, so the status is already
				// known here. With status ERROR the content is parsed again as a nested answer,
				// and its ERROR element supplies the details; content that yields none is kept as
				// the result.
				TaskResponse.ErrorDetails error = response.getStatus() == TaskStatus.ERROR ? readResponse(content).getErrorDetails() : null;
				if (error != null)
					response.setErrorDetails(error);
				else
					response.setResult(content);
			} else if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (CHECK_STATUS.equals(name)) {
					response.setIdentifier(parser.getAttributeValue(NAME_SPACE, TASK_IDENTIFIER));
					// TaskStatus.valueOf throws on a missing or unknown status name, and
					// Integer.parseInt throws on a missing or non-numeric NO_BUILDS.
					response.setStatus(TaskStatus.valueOf(parser.getAttributeValue(NAME_SPACE, STATUS)));
					response.setNumOfBuilds(Integer.parseInt(parser.getAttributeValue(NAME_SPACE, NO_BUILDS)));
				} else if (ERROR.equals(name)) {
					response.setStatus(TaskStatus.ERROR);
					// The message is kept so that a following STACK_TRACE element can pair with
					// it; ErrorDetails is immutable, so it is replaced rather than updated.
					errorMessage = parser.getAttributeValue(NAME_SPACE, MESSAGE);
					response.setErrorDetails(new TaskResponse.ErrorDetails(errorMessage, ""));
				} else if (STACK_TRACE.equals(name)) {
					// nextText returns the element's text and moves to its end tag. A STACK_TRACE
					// with no earlier ERROR element gets a null message.
					response.setErrorDetails(new TaskResponse.ErrorDetails(errorMessage, parser.nextText()));
				} else if (SQL_STATEMENTS.equals(name)) {
					// SQL elements are expected inside SQL_STATEMENTS, because this is where the
					// list they are added to gets created.
					response.setSQLStatements(new ArrayList<String>());
				} else if (SQL.equals(name)) {
					response.getSQLStatements().add(parser.getAttributeValue(NAME_SPACE, TEXT));
				}
			}
		}
		return response;
	}

	/**
	 * The lock ensures that concurrent first calls create a single factory. Implementation class
	 * names come from the XmlPullParserFactory.PROPERTY_NAME system property when it is set, and
	 * the namespace setting applies to parsers created from the factory.
	 */
	private static synchronized XmlPullParserFactory getFactory() throws Exception {
		if (factory == null) {
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
		}
		return factory;
	}
}
