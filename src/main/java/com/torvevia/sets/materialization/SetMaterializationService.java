/*
 * Handles XML request strings for set materialization: ServiceRequest parses each string with the
 * serializer, handleRequest either reports on an existing task or queues a new one, and the task's
 * status is serialized back. All task work goes through one SetContainersThreadManager, created on
 * first use and shared by request handling, the configuration setters and shutdown.
 * setServerSession must run before init, because init builds its enterprise session from the
 * stored server session. destroy and serviceStop mark the manager as shutting down and then block
 * until it reports it can stop.
 */
package com.torvevia.sets.materialization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.framework.services.runtime.IServerSession;
import com.torvevia.mds.services.relational.CsService;
import com.torvevia.sets.materialization.managers.SetContainersThreadManager;
import com.torvevia.sets.materialization.request.CheckProgressRequest;
import com.torvevia.sets.materialization.request.RequestType;
import com.torvevia.sets.materialization.request.ServiceRequest;
import com.torvevia.sets.materialization.request.SetsContainerRequest;
import com.torvevia.sets.materialization.service.SetMaterializationPJSServicePOA;
import com.torvevia.sets.materialization.task.SetTask;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.materialization.xml.ISetServiceSerializer;
import com.torvevia.sets.materialization.xml.XMLSetServiceSerializer;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.internal.CEFactory;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.crystaldecisions.sdk.occa.security.internal.ISecuritySession;
import com.sap.tracelog.TraceLog;

import org.xmlpull.v1.XmlPullParserException;

public class SetMaterializationService extends SetMaterializationPJSServicePOA {
	private static final ILogger LOG = LoggerManager.getLogger(SetMaterializationService.class);

	private final String SOLVER_SESSION_PROPERTY = "SOLVER";
	/**
	 * Built in init from the serverSession field; stays null if making the session fails.
	 */
	private IEnterpriseSession m_serverSession;
	private IEnterpriseSession m_userSession;

	private IServerSession serverSession;

	private ISecuritySession userSession;

	private SetContainersThreadManager setContainersThreadManager;

	private ISetServiceSerializer setServiceSerializer;
	
	/**
	 * This default reaches the thread manager only when setBuildManagerThreadPoolSize is called.
	 */
	private int buildManagerThreadPoolSize = 5;
	/**
	 * 20 * 60 = 1200 seconds; like the pool size, this reaches the manager only through its
	 * setter.
	 */
	private int historyCleanupTimeoutInSecs = 20 * 60;

	public SetMaterializationService() {
		LOG.info("SetPJS: Instantiated Set Materialization Service.");
	}

	public void init() throws Exception {
		
		LOG.info("SetPJS: Info logging enabled");
		LOG.debug("SetPJS: Debug logging enabled");
		if (LOG.isDebugEnabled())
			LOG.debug("SetPJS: Initializing SetMaterializationService Version 1000");

		try {
			// Created before the session, so a failure in makeSession still leaves the serializer
			// that ServiceRequest and its error answers depend on.
			setServiceSerializer = XMLSetServiceSerializer.createXMLSetServiceSerializer();			
			// Reads the serverSession field as it stands, so setServerSession must run before
			// init. Errors here are logged, not thrown, and init carries on.
			this.m_serverSession = CEFactory.getFactory().makeSession(serverSession);
			
		} catch (SDKException sdke) {
			LOG.error("Caught SDK Exception while trying to set Server session.", sdke);
		} catch (Throwable e){
			LOG.error("General failure in server run.", e);
		}

		
		// Enable the CS extended logon.
		CsService.setDoCsExLogon(true);
		
	}


	/**
	 * Stores the session first, then traces its details. The session ID and the user info each
	 * have their own try block, so a failure there still lets the later traces run. The remaining
	 * checks share the outer try, so the first one that throws skips all traces after it. A null
	 * session is stored as null.
	 */
	public void setUserSession(ISecuritySession userSession) {
		this.userSession = userSession;
		TraceLog.S("User session set.");
		if (userSession == null) {
			TraceLog.S("User Session null");
		} else {
			try {
				try {
					TraceLog.S("User Session details: "+userSession.getSessionID());
				} catch (Throwable e) {
					TraceLog.S("User session ID error ",e);
				}
				try {
					IUserInfo info = userSession.getUserInfo();
					if (info != null) {
						TraceLog.S("User " + info.getUserName() + " id "+info.getUserID());
					}
				} catch (Throwable e) {
					TraceLog.S("User Info error ",e);
				}
				if (userSession.isSessionExpired()) {
					TraceLog.S("User session is expired.");
				} else {
					TraceLog.S("User session is not expired.");
				}
				if (userSession.isSessionLoggedOff()) {
					TraceLog.S("User session is logged off.");
				} else {
					TraceLog.S("User session is not logged off.");
				}
				if (userSession.isUserDefaultLocale()) {
					TraceLog.S("User session has user default locale.");
				} else {
					TraceLog.S("User session has not user default locale.");
				}
				TraceLog.S("User session URI:" + userSession.getUserURI());
				
			} catch (SDKException e) {
				TraceLog.S("User session getInfo Error ", e);
			} catch (Throwable e) {
				TraceLog.S("User session error ",e);
			}
		}
	}

	/**
	 * Stores the server session and traces its details.
	 * 
	 * @param serverSession
	 */
	public void setServerSession(IServerSession serverSession) {

		// Cache the server session.
		this.serverSession = serverSession;
		TraceLog.S("Server session set.");
		if(serverSession == null){
			TraceLog.S("Server Session null");
		} else{			
			// One try covers every trace, so the first call that throws ends tracing; the session
			// is already stored by then.
			try {
				TraceLog.S("Server Session details: "+serverSession.getSessionID());
				IUserInfo info = serverSession.getUserInfo();
				if (info != null) {
					TraceLog.S("User:'" + info.getUserName() + "', id:'"+info.getUserID()+"'");
				} 
				if (serverSession.isServerLogonSession()) {
					TraceLog.S("Server session is server logon session.");
				} else {
					TraceLog.S("Server session is not server logon session.");
				}
				if (serverSession.isSessionExpired()) {
					TraceLog.S("Server session is expired.");
				} else {
					TraceLog.S("Server session is not expired.");
				}
				if (serverSession.isSessionLoggedOff()) {
					TraceLog.S("Server session is logged off.");
				} else {
					TraceLog.S("Server session is not logged off.");
				}
				if (serverSession.isUserDefaultLocale()) {
					TraceLog.S("Server session has user default locale.");
				} else {
					TraceLog.S("Server session has not user default locale.");
				}
				TraceLog.S("Server session URI" + serverSession.getUserURI());
			} catch (SDKException e) {
				TraceLog.S("Server session getInfo error:", e);
			} catch (Throwable e) {
				TraceLog.S("Server session error:", e);
			}
		}
	}

	/**
	 * Delegates to serviceStop, so this blocks until the thread manager allows shutdown.
	 */
	public void destroy() {

		if (LOG.isDebugEnabled())
			LOG.debug("SetPJS: Destroying SetMaterializationService bean");

		serviceStop();
	}

	public void serviceStop() {
		// The flag is raised before the wait loop. The loop then asks canShutdown once a second
		// with no time limit, so the method returns only when the manager agrees.
		getContainerThreadManager().setShuttingDown(true);
		LOG.info("SetPJS: Stopping Service");

		while (getContainerThreadManager().canShutdown() == false) {
			try {
				LOG.info("SetPJS: Waiting for tasks to complete");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LOG.error("SetPJS: Error occured during the shutdown", e);
			}
		}
	}

	
	/**
	 * Created on first use. Every caller in this class reaches the manager through this method, so
	 * settings, tasks and shutdown all act on the same instance.
	 */
	public SetContainersThreadManager getContainerThreadManager() {
		if (setContainersThreadManager == null) {
			setContainersThreadManager = new SetContainersThreadManager();
		}
		return setContainersThreadManager;
	}
	

	@Override
	public String ServiceRequest(String requestXML) {
		
		String response = "NO MESSAGE";
		try {
			// Parse, dispatch, then wrap the handler's content in a response envelope. Any failure
			// along this path returns a serialized error string instead of throwing to the caller.
			ServiceRequest serviceRequest = setServiceSerializer.getRequest(requestXML);
			String responseContent = handleRequest(serviceRequest);
			return setServiceSerializer.getResponse(responseContent);
		} catch (SDKException e) {
			LOG.error("SetPJS: SDKException", e);
			response = setServiceSerializer.serializeError(e);
		} catch (XmlPullParserException e) {					
			LOG.error("SetPJS: XML Parsing error ", e);
			response = setServiceSerializer.serializeError(e);
		} catch (Throwable e){
			LOG.error("SetPJS:Error", e);			
			response = setServiceSerializer.serializeError(e);			
        }
		
		return response;
	}
	
	/**
	 * Chooses by request type: CHECK_PROGRESS is cast to CheckProgressRequest, and any other type
	 * is cast to SetsContainerRequest. A request that is neither fails with a ClassCastException,
	 * which ServiceRequest turns into an error response.
	 */
	public String handleRequest(ServiceRequest serviceRequest) throws Exception{
		
		String responseContent = "NO CONTENT";
		if (serviceRequest.getRequestType() == RequestType.CHECK_PROGRESS) {
			CheckProgressRequest checkProgressRequest = (CheckProgressRequest) serviceRequest;
			if(LOG.isDebugEnabled())
				LOG.debug("SetPJS: CHECK_PROGRESS request for task" + checkProgressRequest.getTaskIdentifier());
			
				// get the task being checked
				SetTask task = getContainerThreadManager().getTask(checkProgressRequest.getTaskIdentifier(), checkProgressRequest.getSetContainerGUID());

				// Only COMPLETE, ERROR and UNKNOWN tasks report their exception and SQL
				// statements. A task in any other status sends nulls for both, and its identifier
				// comes from the request instead of the task.
				if (task.getStatus() == TaskStatus.COMPLETE || task.getStatus() == TaskStatus.ERROR || task.getStatus() == TaskStatus.UNKNOWN) {
					// serialize  status, no. of builds, results, exception, and sql
					responseContent = setServiceSerializer.serializeCheckTaskStatus(task.getIdentifier(), task.getStatus(), task.getNumOfBuilds(), task.getResult(), task.getException(), task.getSQLStatements());
						
				} else {
					if (LOG.isDebugEnabled())
						LOG.debug("SetPJS: Task not complete-Status:" + task.getStatus() + "::" + checkProgressRequest.getTaskIdentifier());
					responseContent = setServiceSerializer.serializeCheckTaskStatus(checkProgressRequest.getTaskIdentifier(), task.getStatus(), task.getNumOfBuilds(), task.getResult(), null, null);

				}
				
			} else {
				// A new task is added first. It is then fetched again by the returned identifier
				// and the container GUID, so the response shows whatever status the manager gave
				// it.
				if(LOG.isDebugEnabled())
					LOG.debug("SetPJS: Add new task request recieved for container" + ((SetsContainerRequest)serviceRequest).getSetContainerGUID());									
				// add request and get a taskID to track the run with
				String taskIdentifier = getContainerThreadManager().addNewTask((SetsContainerRequest)serviceRequest);	
				
				// create a response with the status of the newly added task
				SetTask task = getContainerThreadManager().getTask(taskIdentifier, ((SetsContainerRequest)serviceRequest).getSetContainerGUID());	
				// A newly added task always reports 0 builds and an empty result.
				responseContent = setServiceSerializer.serializeCheckTaskStatus(taskIdentifier, task.getStatus(), 0, "", null, null);				
			}
		return responseContent;		
	}
	/**
	 * Forwards the value at once, which also creates the thread manager if it does not exist yet.
	 */
	public void setBuildManagerThreadPoolSize(int buildManagerThreadPoolSize) {
		this.buildManagerThreadPoolSize = buildManagerThreadPoolSize;
		getContainerThreadManager().setBuildManagerThreadPoolSize(this.buildManagerThreadPoolSize);
		
		if(LOG.isDebugEnabled())
			LOG.debug("SetPJS: setBuildManagerThreadPoolSize: " + buildManagerThreadPoolSize);
	}

	/**
	 * Forwards at once as well; for example, 600 sets a 10-minute cleanup timeout on the shared
	 * manager.
	 */
	public void setHistoryCleanupTimeoutInSecs(int historyCleanupTimeoutInSecs) {
		this.historyCleanupTimeoutInSecs = historyCleanupTimeoutInSecs;
		getContainerThreadManager().setHistoryCleanupTimeoutInSecs(this.historyCleanupTimeoutInSecs);
		
		if(LOG.isDebugEnabled())
			LOG.debug("SetPJS: setHistoryCleanupTimeoutInSecs: " + historyCleanupTimeoutInSecs);
	}
}
