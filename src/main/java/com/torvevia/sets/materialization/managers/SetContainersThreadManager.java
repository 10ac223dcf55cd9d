/*
 * Keeps one BuildManager per sets container GUID and routes build requests to it. A manager is
 * created on the first request for its container with the pool size and history timeout current at
 * that moment, then kept in the map. A manager whose thread has terminated gets a new thread when
 * it is next looked up, and the thread is started once a task has been queued. addNewTask, getTask
 * and canShutdown are synchronized on this instance and share the map. The shutting-down flag
 * makes addNewTask throw, and canShutdown asks every manager.
 */
package com.torvevia.sets.materialization.managers;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.sets.materialization.request.SetsContainerRequest;
import com.torvevia.sets.materialization.task.SetTask;
import com.torvevia.sets.services.SetServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

public class SetContainersThreadManager {

	private static final ILogger LOG = LoggerManager.getLogger(SetContainersThreadManager.class);

	/**
	 * Default 5; the setter only affects managers created after it is called, because the value is
	 * passed to the BuildManager constructor.
	 */
	private int buildManagerThreadPoolSize;
	/**
	 * Default 300 seconds; like the pool size, it is read only when a new BuildManager is
	 * constructed.
	 */
	private int historyCleanupTimeoutInSecs;
	/**
	 * Keyed by container GUID; a LinkedHashMap keeps managers in creation order, and entries are
	 * never removed here.
	 */
	Map<String,BuildManager> setContainerGUIDToBuildManager = new LinkedHashMap<String,BuildManager>();

	private boolean isShuttingDown = false;

	public SetContainersThreadManager(){

		// initialize defaults.
		this.buildManagerThreadPoolSize = 5 ; 
		this.historyCleanupTimeoutInSecs = 300; 

		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: initializing SetContainersThreadManager");
		}
	}

	/**
	 * Add new tasks to buildManager and get the Task ID
	 * @param request
	 * @return
	 * @throws SetServiceException
	 * @throws Exception
	 */
	public synchronized String addNewTask(SetsContainerRequest request) throws SetServiceException, Exception{

		// Looks up or creates the container's manager before the shutdown flag is checked.
		BuildManager buildManager = getBuildManager(request.getSerializedSession(), request.getSetContainerGUID());

		if (!isShuttingDown){
			if (LOG.isDebugEnabled()){
				LOG.debug("SetPJS: adding new task");
			}
			// The task is queued before the thread is started below.
			String taskID = buildManager.addNewTask(request);

			// Start runs only for a thread still in NEW state, because a Java Thread can be
			// started only once; a running thread already picks up new work without a restart.
			if (buildManager.thread.getState() == Thread.State.NEW){
				if (LOG.isDebugEnabled()){
					LOG.debug("SetPJS: Starting new BuildManager for container:"+request.getSetContainerGUID());
				}

				buildManager.start();
			}
			return taskID;
		} else {
			throw new Exception("Service is shutting down");
		}

	}

	/**
	 * Get the task of the container
	 * @param taskIdentifier
	 * @param containerGUID
	 * @return
	 */
	public synchronized SetTask getTask(String taskIdentifier, String containerGUID) {

		// Returns null when no manager exists for the container, as well as whatever the manager
		// returns for an unknown task ID.
		BuildManager buildManager = setContainerGUIDToBuildManager.get(containerGUID);
		if (buildManager!=null){
			return buildManager.getTask(taskIdentifier);
		}
		return null;
	}

	/**
	 * The session argument is used only when a new manager is created; an existing manager keeps
	 * the session it was built with.
	 */
	private BuildManager getBuildManager(String sessionGUID, String setContainerGUID) throws SetServiceException, Exception{

		if (setContainerGUIDToBuildManager.containsKey(setContainerGUID)){
			BuildManager buildManager = setContainerGUIDToBuildManager.get(setContainerGUID);

			// A terminated thread cannot be restarted, so newThread replaces it and addNewTask
			// then sees a NEW thread and starts it.
			if (buildManager.thread.getState() == Thread.State.TERMINATED){
				if (LOG.isDebugEnabled()){
					LOG.debug("SetPJS: BuildManager found but Thread is terminated. Creating new thread");
				}
				buildManager.newThread();
			}

			return buildManager;

		} else {
			BuildManager buildManager  = new BuildManager(sessionGUID, setContainerGUID,buildManagerThreadPoolSize,historyCleanupTimeoutInSecs);
			setContainerGUIDToBuildManager.put(setContainerGUID, buildManager);

			if (LOG.isDebugEnabled()){
				LOG.debug("SetPJS: Creating new BuildManager for Container:"+setContainerGUID);
			}

			return buildManager;
		}
	}

	public void setBuildManagerThreadPoolSize(int buildManagerThreadPoolSize){
		this.buildManagerThreadPoolSize = buildManagerThreadPoolSize;
	}

	public void setHistoryCleanupTimeoutInSecs(int historyCleanupTimeoutInSecs){
		this.historyCleanupTimeoutInSecs = historyCleanupTimeoutInSecs;
	}

	public boolean isShuttingDown(){
		return isShuttingDown;
	}

	public void setShuttingDown(boolean isShuttingDown){
		this.isShuttingDown = isShuttingDown;
	}

	/**
	 * Stops at the first manager that refuses; with no managers at all it returns true.
	 */
	public synchronized boolean canShutdown(){
		for (BuildManager buildManager : setContainerGUIDToBuildManager.values()){
			if (!buildManager.canShutdown()){
				return false;
			}
		}

		return true;
	}
}
