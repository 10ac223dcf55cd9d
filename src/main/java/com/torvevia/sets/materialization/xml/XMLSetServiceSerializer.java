/*
 * Converts Set Service traffic between XML text and objects with the XmlPull API. getRequest turns
 * a request document into one ServiceRequest subtype, chosen by the first recognised operation
 * tag, and getSerializedSession reads only the session attribute of SERVICE_REQUEST. The serialize
 * methods write responses into a StringWriter; serializeError builds a complete SERVICE_RESPONSE
 * error document and falls back to a fixed string when writing fails. All parsers and serializers
 * come from one static factory, created lazily by whichever method needs it first and then reused
 * by every instance. getResponse wraps an already serialized fragment in SERVICE_RESPONSE tags by
 * string concatenation.
 */
package com.torvevia.sets.materialization.xml;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.SetType;
import com.torvevia.sets.materialization.request.BuildGroup;
import com.torvevia.sets.materialization.request.BuildSerializedSet;
import com.torvevia.sets.materialization.request.BuildSet;
import com.torvevia.sets.materialization.request.CheckProgressRequest;
import com.torvevia.sets.materialization.request.DeleteContainer;
import com.torvevia.sets.materialization.request.EmptySet;
import com.torvevia.sets.materialization.request.PurgeGroup;
import com.torvevia.sets.materialization.request.ServiceRequest;
import com.torvevia.sets.materialization.request.SetsContainerRequest;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.crystaldecisions.sdk.exception.SDKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML implementation of the Set Service serializer: reads service requests
 * and writes service responses.
 */
public class XMLSetServiceSerializer implements ISetServiceSerializer{

	/**
	 * Passed as the namespace argument to every tag, attribute and attribute lookup call, so
	 * requests are read and responses are written with this one namespace value.
	 */
	public static final String NAME_SPACE = "";
	/**
	 * Element and attribute names shared by the parser and the writers; changing one changes the
	 * wire format for requests and responses alike.
	 */
	private static final String SERVICE_REQUEST = "SERVICE_REQUEST";	
	private static final String SERVICE_RESPONSE = "SERVICE_RESPONSE";
	private static final String SERIALIZED_SESSION = "SERIALIZED_SESSION";
	private static final String BUILD_SET = "BUILD_SET";
	private static final String BUILD_SERIALIZED_SET = "BUILD_SERIALIZED_SET";
	private static final String BUILD_GROUP = "BUILD_GROUP";
	private static final String PURGE_GROUP = "PURGE_GROUP";
	private static final String EMPTY_SET = "EMPTY_SET";
	private static final String CONTAINERS_SETS = "CONTAINERS_SETS";
	private static final String DELETE_CONTAINER = "DELETE_CONTAINER";
	private static final String CHECK_STATUS = "CHECK_STATUS";
	private static final String SET_CONTAINER = "SET_CONTAINER";
	private static final String SUBJECT_IDENTIFIER = "SUBJECT_IDENTIFIER";
	private static final String SET_IDENTIFIER = "SET_IDENTIFIER";
	private static final String SET = "SET";
	private static final String NAME = "NAME";
	private static final String SET_TYPE = "SET_TYPE";
	private static final String SET_PATH = "SET_PATH";
	private static final String NO_BUILDS = "NO_BUILDS";
	private static final String STATUS = "STATUS";
	private static final String TASK_IDENTIFIER = "TASK_IDENTIFIER";
	private static final String SERIALIZED_DEPENDANCY = "SERIALIZED_DEPENDANCY";
	private static final String PROCESSING_GROUP = "PROCESSING_GROUP";
	private static final String GROUP_IDENTIFIER = "GROUP_IDENTIFIER";
	private static final String IS_SCHEDULING = "IS_SCHEDULING";
	private static final String GET_SQL = "GET_SQL";
	private static final String SQL_STATEMENTS = "SQL_STATEMENTS";
	private static final String SQL = "SQL";
	private static final String TEXT = "TEXT";
	private static final String ERROR = "ERROR";
	private static final String MESSAGE = "MESSAGE";
	private static final String DETAIL_MESSAGE = "DETAIL_MESSAGE";
	private static final String EXCEPTION = "EXCEPTION";
	private static final String SDK_EXCEPTION = "SDK_EXCEPTION";
	private static final String SET_REBUILD_EXCEPTION = "SET_REBUILD_EXCEPTION";
	private static final String TYPE = "TYPE";
	private static final String STACK_TRACE = "STACK_TRACE";
	private static final String TEMPORAL = "TEMPORAL";

	
	/**
	 * Shared by all instances and null until serializeError, getSerializer or getPullParser first
	 * runs. Each of these creates it from the implementation named by the
	 * XmlPullParserFactory.PROPERTY_NAME system property and makes it namespace aware.
	 */
	private static XmlPullParserFactory factory = null;


	/**
	 * The constructor is protected, so callers outside the package and its subclasses obtain
	 * instances through this method.
	 */
	public static XMLSetServiceSerializer createXMLSetServiceSerializer()
	{
		return new XMLSetServiceSerializer();
	}

	protected XMLSetServiceSerializer() {
	}
	
	
	@Override
	public String serializeError(Throwable t){
		String result = null;
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer;
		try{
			// The shared factory is created inline here rather than through getSerializer, so a
			// failure while creating it also lands in the catch below and produces the fallback
			// response.
			if(factory==null){
				factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
				factory.setNamespaceAware(true);
			}
			serializer = factory.newSerializer();
			serializer.setOutput(stringWriter);
			// Unlike the other writers, this one starts the document, so its output begins with an
			// XML declaration for UTF-8 with standalone set to true.
			serializer.startDocument("UTF-8", true);
			startSerializeServiceReponse(serializer);
			serializer.startTag(NAME_SPACE, ERROR);
			// The message comes from the cause when it has one, so a wrapping exception reports
			// the inner message. toString is the fallback when the throwable has no message.
			if(t.getCause()!=null && t.getCause().getMessage()!=null){
				// For example, a RuntimeException wrapping an IOException whose message is disk
				// full is written with MESSAGE set to disk full. A cause with a null message falls
				// through to the throwable's own message.
				serializer.attribute(NAME_SPACE, MESSAGE, t.getCause().getMessage());
			}
			else if(t.getMessage() != null){
				serializer.attribute(NAME_SPACE, MESSAGE, t.getMessage());
			}
			else{
				serializer.attribute(NAME_SPACE, MESSAGE, t.toString());
			}
			// The type check looks at the throwable itself, not its cause, so an SDKException
			// wrapped inside another exception is reported with type EXCEPTION.
			if(t instanceof SDKException){
				serializer.attribute(NAME_SPACE, TYPE, SDK_EXCEPTION);
				serializer.attribute(NAME_SPACE, DETAIL_MESSAGE, ((SDKException) t).getDetailMessage());
			}
			else if (t instanceof SetRebuildServiceException){
				serializer.attribute(NAME_SPACE, TYPE, SET_REBUILD_EXCEPTION);
			}
			else{
				serializer.attribute(NAME_SPACE, TYPE, EXCEPTION);
			}
			serializer.startTag(NAME_SPACE, STACK_TRACE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The trace is captured through a byte buffer encoded in UTF-8 and decoded with the
			// same charset before it is written as escaped element text.
			PrintStream ps = new PrintStream(baos, false, "UTF8");
			// The cause's trace is written whenever a cause exists.
			if(t.getCause() == null){
				t.printStackTrace(ps);
			}
			else{
				t.getCause().printStackTrace(ps);
			}
			serializer.text(baos.toString("UTF8"));
			serializer.endTag(NAME_SPACE, STACK_TRACE);
			serializer.endTag(NAME_SPACE, ERROR);
			endSerializeServiceReponse(serializer);
			result = stringWriter.toString();
		}
	    catch (Exception e) {
	    	// Any failure while writing, including one from the factory or from an SDK call above,
	    	// discards the partial output and returns the hand-built fixed response instead.
	    	result = getSerializingErrorResponse();
		}
		return result;
	}

	private String getSerializingErrorResponse()
	{
		// Built with plain string appends and no serializer, so it cannot fail the way the
		// serializer path did. It carries no XML declaration and no STACK_TRACE element.
		StringBuffer responseError = new StringBuffer();
		responseError.append("<"+SERVICE_RESPONSE+">");
		responseError.append("<"+ERROR+" "+TYPE+"=\""+EXCEPTION+"\" "+MESSAGE+"=\""+"An unknown error occured serializing the Service response"+"\"/>");
		responseError.append("</"+SERVICE_RESPONSE+">");
		return responseError.toString();
		
	}
	
	/**
	 * @param serializer
	 * @throws Exception
	 */
	private void startSerializeServiceReponse(XmlSerializer serializer) throws Exception
	{
		// Opens the root element; it must be paired with endSerializeServiceReponse, which also
		// ends the document.
		serializer.startTag(NAME_SPACE, SERVICE_RESPONSE);		
	}

	/**
	 * @param serializer
	 * @throws Exception
	 */
	private void endSerializeServiceReponse(XmlSerializer serializer) throws Exception
	{
		serializer.endTag(NAME_SPACE, SERVICE_RESPONSE);
		// endDocument closes any tags still open and flushes the output, so the StringWriter holds
		// the whole document after this call.
		serializer.endDocument();
	}
	
	
	@Override
	public ServiceRequest getRequest(String requestXML) throws Exception{
		ServiceRequest result = null;
	
		StringReader stringreader = new StringReader(requestXML);
		XmlPullParser pullParser = getPullParser(stringreader);
		// Taken from the SERVICE_REQUEST start tag and copied into whichever request is built, so
		// that tag must come before the operation tag. If the tag never appears, the request keeps
		// this initial value; a SERVICE_REQUEST without the attribute gives null.
		String serializedSession = "";

		boolean done = false;
		try{
	        while (!done) {
	            // nextToken reports every token, including text, comments and CDATA. The
	            // BUILD_SERIALIZED_SET branch relies on this to read CDATA sections as separate
	            // events.
	            int eventType = pullParser.nextToken();
	            
	            if (eventType == XmlPullParser.END_DOCUMENT) {
	                done = true;
	            } else if (eventType == XmlPullParser.START_TAG) {
	            	if (pullParser.getName().equals(SERVICE_REQUEST)){
	            		serializedSession = pullParser.getAttributeValue(NAME_SPACE, SERIALIZED_SESSION);
	            	}
	            	if (pullParser.getName().equals(BUILD_SET)){
	            		BuildSet buildSet = new BuildSet();
	            		buildSet.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		buildSet.setObjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, SET_IDENTIFIER));
	            		// Integer.valueOf throws NumberFormatException when NO_BUILDS is missing
	            		// or not numeric, and that exception reaches the caller. Boolean.valueOf
	            		// yields false for a missing GET_SQL or for any value other than true.
	            		buildSet.setNumberOfBuilds(Integer.valueOf(pullParser.getAttributeValue(NAME_SPACE, NO_BUILDS)));
	            		buildSet.setRetrieveSQLStatements(Boolean.valueOf(pullParser.getAttributeValue(NAME_SPACE, GET_SQL)));
	            		buildSet.setSerializedSession(serializedSession);
	            		result = buildSet;
						// The first recognised operation tag ends parsing, so later operation tags
						// in the same document are ignored. If no such tag appears, the loop runs
						// to END_DOCUMENT and the method returns null.
						done = true;
	            	}
	            	else if(pullParser.getName().equals(BUILD_SERIALIZED_SET)){

	            		BuildSerializedSet buildSerializedSet = new BuildSerializedSet();
	            		buildSerializedSet.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		buildSerializedSet.setObjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, SET_IDENTIFIER));
	            		buildSerializedSet.setNumberOfBuilds(Integer.valueOf(pullParser.getAttributeValue(NAME_SPACE, NO_BUILDS)));
	            		buildSerializedSet.setRetrieveSQLStatements(Boolean.valueOf(pullParser.getAttributeValue(NAME_SPACE, GET_SQL)));
	            		buildSerializedSet.setSerializedSession(serializedSession);
		            	// The token right after the start tag must be the CDATA section.
		            	// Whitespace or a line break before it arrives as a different token, and
		            	// the serialized set is then left unset.
		            	int eventCDSect = pullParser.nextToken();
						if (eventCDSect == XmlPullParser.CDSECT) {
							//the serialized set is carried in a CDATA section
							buildSerializedSet.setSerializedSet(pullParser.getText()); 
	 					}
		            	
						// Dependencies are read only if the very next token opens
						// SERIALIZED_DEPENDANCY, nested directly after the set's CDATA. Otherwise
						// they stay unset, and parsing ends here either way.
						int eventNextTag = pullParser.nextToken();
						
						if (eventNextTag == XmlPullParser.START_TAG && pullParser.getName().equals(SERIALIZED_DEPENDANCY)) {
							
							int eventDependancies = pullParser.nextToken();
							if (eventDependancies == XmlPullParser.CDSECT) {
					            //the serialized dependancies are carried in a CDATA section
								buildSerializedSet.setSerializedDependancies(pullParser.getText());
							}
						}
						
						result = buildSerializedSet;
						done = true;
	            	}
					else if (pullParser.getName().equals(BUILD_GROUP)){
	            		BuildGroup buildGroup = new BuildGroup();
	            		buildGroup.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		buildGroup.setObjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, GROUP_IDENTIFIER));
	            		buildGroup.setNumberOfBuilds(Integer.valueOf(pullParser.getAttributeValue(NAME_SPACE, NO_BUILDS)));
	            		buildGroup.setRetrieveSQLStatements(Boolean.valueOf(pullParser.getAttributeValue(NAME_SPACE, GET_SQL)));
	            		// Only the group build reads IS_SCHEDULING; as with GET_SQL, a missing
	            		// value becomes false.
	            		buildGroup.setScheduling(Boolean.valueOf(pullParser.getAttributeValue(NAME_SPACE, IS_SCHEDULING)));
	            		buildGroup.setSerializedSession(serializedSession);
	            		result = buildGroup;
						done = true;
	            	}
	            	else if (pullParser.getName().equals(CONTAINERS_SETS)){
	            		SetsContainerRequest setsRequest = new SetsContainerRequest();
	            		setsRequest.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		setsRequest.setSerializedSession(serializedSession);
	            		result = setsRequest;
						done = true;
	            	}
	            	else if (pullParser.getName().equals(EMPTY_SET)){
	            		EmptySet emptySet = new EmptySet();
	            		emptySet.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		emptySet.setObjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, SET_IDENTIFIER));
	            		emptySet.setSubjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, SUBJECT_IDENTIFIER));
	            		emptySet.setSerializedSession(serializedSession);
	            		result = emptySet;
						done = true;
	            	}
	            	else if (pullParser.getName().equals(PURGE_GROUP)){
	            		PurgeGroup purgeGroup = new PurgeGroup();
	            		purgeGroup.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		purgeGroup.setObjectIdentifier(pullParser.getAttributeValue(NAME_SPACE, GROUP_IDENTIFIER));
	            		purgeGroup.setSerializedSession(serializedSession);
	            		result = purgeGroup;
						done = true;
	            	}
	            	else if (pullParser.getName().equals(DELETE_CONTAINER)){
	            		DeleteContainer deleteContainer = new DeleteContainer();
	            		deleteContainer.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		deleteContainer.setSerializedSession(serializedSession);
	            		result = deleteContainer;
						done = true;
	            	}
	            	else if(pullParser.getName().equals(CHECK_STATUS))
	            	{
	            		CheckProgressRequest checkTaskStatus = new CheckProgressRequest();
	            		checkTaskStatus.setTaskIdentifier(pullParser.getAttributeValue(NAME_SPACE, TASK_IDENTIFIER));
	            		checkTaskStatus.setSetContainerGUID(pullParser.getAttributeValue(NAME_SPACE, SET_CONTAINER));
	            		checkTaskStatus.setSerializedSession(serializedSession);
	            		result = checkTaskStatus;
						done = true;
	            	}
				}
			}
		}
		catch(XmlPullParserException e){
			// Parser and I/O failures are both rethrown unchanged; other exceptions also
			// propagate, because the method declares Exception.
			throw e;
		}
		catch(IOException e){
			throw e;
		}
		return result;
	}



	/**
	 * Returns the Serialized Biusiness Segmentation session (as for exemple Biusiness Objects XCSS session)
	 * @param requestXML
	 * return String  
	 * @throws Exception 
	 */
	@Override
	public String getSerializedSession(String requestXML) throws Exception{	
		StringReader stringreader = new StringReader(requestXML);
		XmlPullParser pullParser = getPullParser(stringreader);
		// The loop uses next, which skips comments and other minor tokens, and stops at the first
		// SERVICE_REQUEST start tag wherever it sits. The attribute lookup returns null when
		// SERIALIZED_SESSION is absent.
		int eventType = pullParser.getEventType(); 
		while(eventType != XmlPullParser.START_TAG || !SERVICE_REQUEST.equals(pullParser.getName())){
			eventType = pullParser.next();
		}
		String serializedSession = pullParser.getAttributeValue(NAME_SPACE, SERIALIZED_SESSION);
		return serializedSession;
	}
	

	@Override
	public String serializeGetSets(BusinessSegmentation businessSegmentation) throws Exception 
	{
		String result = null;
		StringWriter stringWriter = new StringWriter();
		// There is no startDocument call here, so the result has no XML declaration and can be
		// wrapped by getResponse.
		XmlSerializer serializer = getSerializer(stringWriter);	
		serializer.startTag(NAME_SPACE, SET_CONTAINER);
		serializer.attribute(NAME_SPACE, SET_IDENTIFIER, businessSegmentation.getIdentifier());
		for(BusinessSet bSet : businessSegmentation.getSets())
		{
			// Sets with no steps are left out. A set with two steps is written as one SET element
			// carrying its identifier, name, type and node path.
			if (!( bSet.getSteps().size() <= 0 ))
			{
				serializer.startTag(NAME_SPACE, SET);
				serializer.attribute(NAME_SPACE, SET_IDENTIFIER, bSet.getIdentifier());
				serializer.attribute(NAME_SPACE, NAME, bSet.getBusinessName());
				// getSetType needs a non-null type, since it calls getName on anything that is not
				// CALENDAR.
				serializer.attribute(NAME_SPACE, SET_TYPE, getSetType(bSet.getType()));
				serializer.attribute(NAME_SPACE, SET_PATH, SetRebuildServiceHelper.getSetNodePath(bSet));
				serializer.endTag(NAME_SPACE, SET);
			}
		}

		for(ProcessingGroup pG : businessSegmentation.getGroups())
		{
			// Groups that contain no sets are omitted, following the same rule as sets above. All
			// groups are written after every set.
			if ( !(pG.getContainedSets().size() <= 0))
			{
				serializer.startTag(NAME_SPACE, PROCESSING_GROUP);
				serializer.attribute(NAME_SPACE, GROUP_IDENTIFIER, pG.getIdentifier());
				serializer.attribute(NAME_SPACE, NAME, pG.getBusinessName());
				serializer.endTag(NAME_SPACE, PROCESSING_GROUP);
			}
		}

		serializer.endTag(NAME_SPACE, SET_CONTAINER);
		serializer.endDocument();
		result = stringWriter.toString();
		return result;
	}


	/**
	 * Serializes the checkTaskStatus results
	 * @param taskIdentifier
	 * @param status the status of the task
	 * @param numOfBuilds the number of builds finalized for the task
	 * @param taskResult
	 * @param sqlStatments
	 * @param exception
	 * @return
	 * @throws Exception 
	 */
	@Override
	public String serializeCheckTaskStatus(String taskIdentifier, TaskStatus status, int numOfBuilds, String taskResult, Throwable exception, List<String> sqlStatments) throws Exception{
		String result = null;
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer = getSerializer(stringWriter);
		serializer.startTag(NAME_SPACE, CHECK_STATUS);
		serializer.attribute(NAME_SPACE, TASK_IDENTIFIER, taskIdentifier);
		// status must be non-null, because its enum name is read directly.
		serializer.attribute(NAME_SPACE, STATUS, status.name());
		serializer.attribute(NAME_SPACE, NO_BUILDS, String.valueOf(numOfBuilds));
		String resultString = "";
		// An exception takes priority over taskResult. serializeError produces a full
		// SERVICE_RESPONSE document, declaration included, and that whole document is embedded
		// inside the CDATA section.
		if(exception != null){
			//An error occurred while running the method, so in the serialized response
			//we will send out the error
			resultString = serializeError(exception);
		} else if(!taskResult.isEmpty()) {
			// taskResult is read only when exception is null, and it must then be non-null because
			// isEmpty is called on it. An empty result writes no CDATA.
			resultString = taskResult;
		}
		if(!resultString.isEmpty()) {
			//Serialize the task result or error
			serializer.cdsect(resultString);
		}
		// A null list omits SQL_STATEMENTS entirely, while an empty list writes an empty
		// SQL_STATEMENTS element. Each statement goes into a TEXT attribute, so the serializer
		// escapes it.
		if(sqlStatments != null) {
			serializer.startTag(NAME_SPACE, SQL_STATEMENTS);
			for(String statement : sqlStatments){
				serializer.startTag(NAME_SPACE, SQL);
				serializer.attribute(NAME_SPACE, TEXT, statement);
				serializer.endTag(NAME_SPACE, SQL);
			}
			serializer.endTag(NAME_SPACE, SQL_STATEMENTS);
		}
		serializer.endTag(NAME_SPACE, CHECK_STATUS);
		serializer.endDocument();
		result = stringWriter.toString();
		return result;
	}

	@Override
	/**
	 * Creates the SERVICE_RESPONSE tag to be consumed by the 
	 * API executing the request
	 * @return
	 */
	public String getResponse(String requestResponse) throws Exception{
		// This is plain concatenation: requestResponse is inserted verbatim without escaping, so
		// it must already be well-formed XML. A null argument is appended as the text null.
		StringBuffer serviceResponse = new StringBuffer("<"+SERVICE_RESPONSE+">");
		serviceResponse.append(requestResponse);
		serviceResponse.append("</"+SERVICE_RESPONSE+">");
		return serviceResponse.toString();
	}


	/**
	 * Returns a serializer bound to the given writer without starting a document. Its callers
	 * write elements straight away, add no XML declaration and call endDocument to flush.
	 */
	private XmlSerializer getSerializer(StringWriter stringWriter) throws	XmlPullParserException, IllegalArgumentException, IllegalStateException, IOException {
		if(factory == null){
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
		}
		XmlSerializer serializer = factory.newSerializer();
		serializer.setOutput(stringWriter);
		return serializer;
	}


	/**
	 * Each call returns a new parser over the given reader, so only the factory is shared between
	 * requests, never a parser.
	 */
	private XmlPullParser getPullParser(StringReader stringReader) throws	XmlPullParserException, IllegalArgumentException, IllegalStateException, IOException {
		if(factory == null){
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
		}
		XmlPullParser pullParser = factory.newPullParser();
		pullParser.setInput(stringReader);
		return pullParser;
	}
		
	/**
	 * Returns the serialized name of the set type; CALENDAR is written as TEMPORAL
	 * @param type
	 * @return
	 */
	private String getSetType(SetType type) {
		// Calendar sets are written under the TEMPORAL name. Every other type uses its own getName
		// value, and a null type also reaches that branch.
		if(SetType.CALENDAR.equals(type)) {
			return TEMPORAL;
		} else {
			return type.getName();
		}
	}

}
