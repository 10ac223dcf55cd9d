/*
 * Schedules and runs the set build, empty, purge and delete requests for one set container, and
 * keeps their status and results for lookup. A request is wrapped in a SetTask and placed in the
 * build or the delete queue. The run loop calls buildNextInQueue every 200 ms while any queue
 * holds a task, and starts at most maxThreads tasks at once. Candidates are taken first from the
 * waiting queue, then the build queue, then the delete queue. A task that clashes with a running
 * task is parked in the waiting queue, and a finished one moves to history until it expires. The
 * public build, empty, purge and delete methods each resolve session, segmentation, universe and
 * solver through ServicesManager and hand the work to a SetRebuildService.
 */
package com.torvevia.sets.materialization.managers;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.GroupMember;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.SetRootFolder;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.materialization.helpers.SetsPJSHelper;
import com.torvevia.sets.materialization.request.BuildGroup;
import com.torvevia.sets.materialization.request.BuildSerializedSet;
import com.torvevia.sets.materialization.request.BuildSet;
import com.torvevia.sets.materialization.request.DeleteContainer;
import com.torvevia.sets.materialization.request.EmptySet;
import com.torvevia.sets.materialization.request.PurgeGroup;
import com.torvevia.sets.materialization.request.RequestType;
import com.torvevia.sets.materialization.request.ServiceRequest;
import com.torvevia.sets.materialization.request.SetsContainerRequest;
import com.torvevia.sets.materialization.task.SetTask;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.materialization.xml.XMLSetServiceSerializer;
import com.torvevia.sets.rebuildservice.SetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.services.ISetServices;
import com.torvevia.sets.services.SetServiceException;
import com.torvevia.sets.services.helpers.UniverseDecorationHelper;
import com.crystaldecisions.sdk.exception.SDKException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Thread-backed manager whose five LinkedHashMaps are shared between callers and the run loop;
 * most of the methods that touch them are synchronized on this instance.
 */
public class BuildManager extends ContainerThread {

	/**
	 * Separator between serialized sets in a request's dependency string; it holds no regex
	 * metacharacters, so String.split in loadDependancies matches it literally.
	 */
	private static final String SET_SERIALIZED_SPLITTER = ":::BUSINESS_SET_SPLITTER:::";

	/**
	 * Logger
	 */
	private static final ILogger LOG = LoggerManager.getLogger(BuildManager.class);

	// services manager
	private ServicesManager serviceManager;

	// cms history manager
	private CMSHistoryManager cmsHistoryManager;

	/**
	 * Upper bound on mapActiveQueue size, checked with a strict less-than before each start; the
	 * constructor replaces this default.
	 */
	private int maxThreads = 5;

	/**
	 * Seconds a finished task stays in history before clearHistory drops it.
	 */
	private long historyTimeout = 300;

	// Task queues
	Map<String, SetTask> mapBuildQueue;

	/**
	 * Tasks that have been started; its size is the count of running threads compared with
	 * maxThreads.
	 */
	Map<String, SetTask> mapActiveQueue;

	/**
	 * Tasks held back by a clashing active task; they are retried before anything in the build or
	 * delete queues.
	 */
	Map<String, SetTask> mapWaitingQueue;

	/**
	 * DELETE_CONTAINER and EMPTY_SET tasks, started only when the waiting and build queues are
	 * both empty.
	 */
	Map<String, SetTask> mapDeleteQueue;

	/**
	 * Finished tasks kept so status, result and exception lookups still succeed after completion.
	 */
	Map<String, SetTask> maphistoryQueue;

	/**
	 * Queues are created before anything else so that no later step can reach a null map; the
	 * segmentation is fetched twice with the same session.
	 */
	public BuildManager(String serializedSession, String containerGUID, int buildManagerThreadPoolSize,
			int historyCleanupTimeoutInSecs) throws SetServiceException, Exception {

		// create service manager
		serviceManager = new ServicesManager(serializedSession, containerGUID);

		// set up queues
		initializeQueues();

		// create cms history manager
		ManagedSession userManagedSession = serviceManager.getManagedSession(serializedSession);

		// The history manager is bound to the session given at construction, not to the session of
		// each later request.
		cmsHistoryManager = new CMSHistoryManager(
				serviceManager.getBusinessSegmentation(containerGUID, userManagedSession),
				userManagedSession);

		setContainerName(serviceManager.getBusinessSegmentation(containerGUID, userManagedSession).getBusinessName());
		
		// A pool size of 0 or less means buildNextInQueue never starts a task, because the active
		// count can never be below it.
		maxThreads = buildManagerThreadPoolSize;
		historyTimeout = historyCleanupTimeoutInSecs;
	}

	/**
	 * Queuing does not run the task; the run loop picks it up later, and the returned identifier
	 * is the key for every status lookup.
	 */
	public String addNewTask(ServiceRequest request) {

		SetTask newTask = new SetTask(this, request);

		addTaskToQueue(newTask);

		return newTask.getIdentifier();
	}

	/**
	 * UNKNOWN covers identifiers never queued as well as tasks already expired from history.
	 */
	public TaskStatus getTaskProgress(String taskIdentifier) {

		SetTask task = findTask(taskIdentifier);

		if (task != null) {
			return task.getStatus();
		}

		return TaskStatus.UNKNOWN;
	}

	public SetTask getTask(String taskIdentifier) {

		SetTask task = findTask(taskIdentifier);

		if (task != null) {
			return task;
		}

		return null;
	}

	/**
	 * Null is returned both for unknown tasks and for tasks not yet COMPLETE or ERROR, so callers
	 * should check progress first.
	 */
	public synchronized String getTaskResult(String taskIdentifier) {

		SetTask task = findTask(taskIdentifier);

		if (task != null && (task.getStatus() == TaskStatus.COMPLETE || task.getStatus() == TaskStatus.ERROR)) {
			return task.getResult();

		}

		return null;
	}

	public synchronized Throwable getTaskException(String taskIdentifier) {

		SetTask task = findTask(taskIdentifier);

		if (task != null) {
			return task.getException();
		}

		return null;
	}

	

	/**
	 * -1 marks an unknown task; known tasks report how many autofill builds have finished so far.
	 */
	public synchronized int getTaskNumberOfBuilds(String taskIdentifier) {

		SetTask task = findTask(taskIdentifier);

		if (task != null) {

			return task.getNumOfBuilds();

		}

		return -1;
	}

	/**
	 * Moves a given task to the history area
	 * 
	 * @param taskID
	 */
	public synchronized void moveToHistoryArea(String taskID) {

		// move task to the build history queue
		SetTask completedTask = mapActiveQueue.get(taskID);

		// Completion time is stored in whole seconds since the epoch, the unit clearHistory
		// compares against historyTimeout.
		long currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

		// Precondition: taskID must be in the active map, otherwise get returns null and this call
		// throws NullPointerException.
		completedTask.setTimeCompleted(currentTimeInSeconds);
		maphistoryQueue.put(completedTask.getIdentifier(), completedTask);
		// Removing the task from the active map frees a slot, so the next buildNextInQueue pass
		// may start another task.
		mapActiveQueue.remove(taskID);

		printMapSizes();

		// clear the history queue
		clearHistory();

	}

	private void initializeQueues() {

		mapBuildQueue = new LinkedHashMap<String, SetTask>();
		mapActiveQueue = new LinkedHashMap<String, SetTask>();
		mapWaitingQueue = new LinkedHashMap<String, SetTask>();
		maphistoryQueue = new LinkedHashMap<String, SetTask>();
		mapDeleteQueue = new LinkedHashMap<String, SetTask>();

	}

	/**
	 * Searches build, waiting, active, delete and then history, and returns the first match; it
	 * logs and returns null when none holds the identifier.
	 */
	private synchronized SetTask findTask(String taskIdentifier) {

		SetTask task = null;

		task = mapBuildQueue.get(taskIdentifier);

		if (task != null) {
			return task;
		}

		task = mapWaitingQueue.get(taskIdentifier);

		if (task != null) {
			return task;
		}

		task = mapActiveQueue.get(taskIdentifier);

		if (task != null) {
			return task;
		}

		task = mapDeleteQueue.get(taskIdentifier);

		if (task != null) {
			return task;
		}

		task = maphistoryQueue.get(taskIdentifier);

		if (task != null) {
			return task;
		}

		if (LOG.isDebugEnabled()) {

			LOG.debug("SetPJS: Task not found" + taskIdentifier);
		}

		return null;
	}

	/**
	 * Same search as findTask minus history; it is not synchronized and is called from inside the
	 * synchronized buildNextInQueue.
	 */
	private boolean isTaskInQueues(String taskIdentifier) {

		SetTask task = null;

		task = mapBuildQueue.get(taskIdentifier);

		if (task != null) {
			return true;
		}

		task = mapWaitingQueue.get(taskIdentifier);

		if (task != null) {
			return true;
		}

		task = mapActiveQueue.get(taskIdentifier);

		if (task != null) {
			return true;
		}

		task = mapDeleteQueue.get(taskIdentifier);

		if (task != null) {
			return true;
		}

		return false;
	}

	/**
	 * Removes the identifier from the first of the four live queues that holds it; history is left
	 * untouched.
	 */
	private void removeFromQueue(String taskIdentifier) {

		SetTask task = mapBuildQueue.get(taskIdentifier);

		if (task != null) {
			mapBuildQueue.remove(taskIdentifier);
			return;
		}

		task = mapWaitingQueue.get(taskIdentifier);

		if (task != null) {
			mapWaitingQueue.remove(taskIdentifier);
			return;
		}

		task = mapActiveQueue.get(taskIdentifier);

		if (task != null) {
			mapActiveQueue.remove(taskIdentifier);
			return;
		}

		task = mapDeleteQueue.get(taskIdentifier);

		if (task != null) {
			mapDeleteQueue.remove(taskIdentifier);
			return;
		}
	}

	/**
	 * Only DELETE_CONTAINER and EMPTY_SET go to the delete queue; every other request type, groups
	 * included, goes to the build queue, and both start as QUEUED.
	 */
	private synchronized void addTaskToQueue(SetTask task) {

		if (task.getRequest().getRequestType() != RequestType.DELETE_CONTAINER
				&& task.getRequest().getRequestType() != RequestType.EMPTY_SET) {
			mapBuildQueue.put(task.getIdentifier(), task);
			task.setStatus(TaskStatus.QUEUED);
		} else {
			mapDeleteQueue.put(task.getIdentifier(), task);
			task.setStatus(TaskStatus.QUEUED);
		}

	}

	/**
	 * Starts at most one task per call; with maxThreads 5 and 5 active tasks it returns at once,
	 * leaving every queue as it was.
	 */
	private synchronized void buildNextInQueue() {

		// get number of active threads
		int numberOfActiveThreads = getActiveThreads();

		// if active threads < max threads
		if (numberOfActiveThreads < maxThreads) {

			SetTask nextTask;

			// check the waiting map, if not empty, select from here first
			if (!mapWaitingQueue.isEmpty()) {

				// The chosen task is always removed from its queue first; it is either started
				// below or put back at the end of the waiting queue, which rotates blocked tasks.
				nextTask = getNextTaskAndRemoveFromQueue(mapWaitingQueue);
			}
			// otherwise select from build map
			else if (!mapBuildQueue.isEmpty()) {

				nextTask = getNextTaskAndRemoveFromQueue(mapBuildQueue);
			} 
			// otherwise select from delete map
			else if (!mapDeleteQueue.isEmpty()) {

				nextTask = getNextTaskAndRemoveFromQueue(mapDeleteQueue);

			} else {

				// nothing in any map so return
				return;
			}

			try {
				// if active Q is not empty
				if (!mapActiveQueue.isEmpty()) {
					// Dependencies are recomputed against the current active tasks on every pick,
					// so a task freed by a completion can start on its next turn.
					setWaitingTasks(nextTask);
				} else {
					// With nothing active there is nothing to wait on, so waits left over from an
					// earlier pass are dropped.
					nextTask.clearWaitingOnOtherTasks();
				}

				// if next task to build is not waiting
				if (!nextTask.isWaitingForAnotherTaskToComplete()) {

					// status is set to running
					mapActiveQueue.put(nextTask.getIdentifier(), nextTask);
					// The task goes into the active map before it starts, so the count and clash
					// checks on the next pass already see it.
					nextTask.setStatus(TaskStatus.RUNNING);
					// run the thread
					nextTask.start();

				}

				else {

					// place in waiting Map
					mapWaitingQueue.put(nextTask.getIdentifier(), nextTask);

				}

			} catch (Exception e) {

				// A failure while checking clashes or starting sends the task straight to history
				// as ERROR, bypassing moveToHistoryArea and its history cleanup.
				nextTask.setStatus(TaskStatus.ERROR);
				nextTask.setException(e);
				nextTask.setTimeCompleted(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
				maphistoryQueue.put(nextTask.getIdentifier(), nextTask);

				// If the failure came after the task entered the active map, for example from
				// start, it is taken out of the live queues here.
				if (isTaskInQueues(nextTask.getIdentifier())) {
					removeFromQueue(nextTask.getIdentifier());
				}
				// log exception
				LOG.error("SetPJS: Task Exception:" + nextTask.getIdentifier(), e);
			}
		}
	}

	/**
	 * @param newTask
	 *            if empty set or delete container we check to see if there is
	 *            any task in the active list for the given container else we
	 *            check to see if there is another set build task for the same
	 *            set in the active map
	 * @throws Exception 
	 * @throws SetServiceException 
	 */
	private void setWaitingTasks(SetTask newTask) throws SetServiceException, Exception {

		// Filled only for BUILD_GROUP, where it is rebuilt for every active task in the loop,
		// resolving the session and services each time.
		BuildParams params = null;

		// loop through active queue
		for (String key : mapActiveQueue.keySet()) {

			// Request types with no case below add no waits, so such tasks start as soon as a slot
			// is free.
			SetTask activeTask = mapActiveQueue.get(key);

			// for every active task check if there is a task existing for the
			// new task
			// for this same set or if this is a delete container or empty set

			switch (newTask.getRequest().getRequestType()) {

			// A delete waits on any active task of the container; an empty on any active task for
			// the same object identifier.
			case DELETE_CONTAINER:
			// DELETE_CONTAINER waits on every active task; EMPTY_SET only on active tasks whose
			// object identifier matches its own.
			case EMPTY_SET:

				if (newTask.getRequest().getRequestType() == RequestType.DELETE_CONTAINER
						|| activeTask.isTaskForSameSetObject(newTask.getTaskObjectIdentifier())) {

					newTask.addTaskWaiting(activeTask);
					newTask.setStatus(TaskStatus.WAITING);

					if (LOG.isDebugEnabled()) {
						LOG.debug("SetPJS: Task waiting for active task: " + activeTask.getIdentifier());
					}
				}

				break;

			case BUILD_SET:
			case BUILD_SERIALIZED_SET:

				// Two builds of the same set never run together: a match with any active task
				// marks the new task WAITING.
				if (activeTask.isTaskForSameSetObject(newTask.getTaskObjectIdentifier())) {

					newTask.addTaskWaiting(activeTask);
					newTask.setStatus(TaskStatus.WAITING);

					if (LOG.isDebugEnabled()) {
						LOG.debug("SetPJS: Task waiting for active task: " + activeTask.getIdentifier());
					}

				} else {

					// else ensure that a previous build removes itself as a
					// waiting task for this task
					newTask.removeWaitingOnTask(activeTask);
					// A non-matching active task is only taken off this task's waiting list. Any
					// wait added for another active task earlier in the loop stays, and so does
					// its WAITING status.
					if (newTask.getStatus() != TaskStatus.WAITING) {
						newTask.setStatus(TaskStatus.QUEUED);
					}

				}

				break;

			// A group waits if any of its member sets is the target of an active task; a missing
			// group throws here, and buildNextInQueue then records the task as ERROR.
			case BUILD_GROUP:
				
				params = getBuildParameters((SetsContainerRequest) newTask.getRequest());
				
				ProcessingGroup group = getGroup(params.getSegmentation(),((BuildGroup) newTask
						.getRequest()).getObjectIdentifier(), params.getUserSession());
				
				for (GroupMember groupSet : group.getContainedSets()) {
					if (activeTask.isTaskForSameSetObject(groupSet.getIdentifier())) {

						newTask.addTaskWaiting(activeTask);
						newTask.setStatus(TaskStatus.WAITING);

						if (LOG.isDebugEnabled()) {
							LOG.debug("SetPJS: Task waiting for active task: " + activeTask.getIdentifier());
						}

					}
				}

			}
		}
	}

	/**
	 * Takes the oldest entry, since LinkedHashMap keeps insertion order; returns null for an empty
	 * map, though callers check emptiness first.
	 */
	private synchronized SetTask getNextTaskAndRemoveFromQueue(Map<String, SetTask> queue) {

		SetTask nextTask = null;

		if (!queue.isEmpty() && queue.values().iterator().hasNext()) {

			nextTask = queue.values().iterator().next();
			queue.remove(nextTask.getIdentifier());
		}

		return nextTask;
	}

	/**
	 * Active tasks are counted as threads: one entry per started task.
	 */
	private int getActiveThreads() {

		return mapActiveQueue.size();

	}

	/**
	 * An identifier found in the segmentation is emptied as a catalogued set and then reset; any
	 * other identifier is treated as an ad hoc set and emptied through its subject.
	 */
	public String emptySet(EmptySet emptySet) throws SetServiceException, Exception {

		ManagedSession userManagedSession = serviceManager.getManagedSession(emptySet.getSerializedSession());

		BusinessSegmentation segmentation = serviceManager.getBusinessSegmentation(emptySet.getSetContainerGUID(),
				userManagedSession);

		Universe universe = serviceManager.getUniverse(segmentation, userManagedSession);

		IConnectionSolver solver = serviceManager.getSolver(userManagedSession);

		SetRebuildService service = new SetRebuildService();

		service.init(userManagedSession);

		String result;
		BusinessSet set = segmentation.getSetFromIdentifier(emptySet.getObjectIdentifier());

		if (set != null) {

			LOG.info("SetPJS: Purging Set for user: " + userManagedSession.getName());
			LOG.info("SetPJS: Purging Set: " + set.getBusinessName());
		}

		if (set == null) {

			// then must be an adhoc set so call empty with subject
			Subject subject = SetsPJSHelper.getSubject(segmentation, emptySet.getSubjectIdentifier());

			result = service.emptyAdhocSet(segmentation, universe, subject, emptySet.getObjectIdentifier(), solver);

		} else {
			result = service.emptySet(segmentation, universe, set, solver);

			SetsPJSHelper.resetSet(set);

		}

		return result;
	}

	/**
	 * Resolves the set from the serialized payload or from the segmentation, fills the caller's
	 * task parameters, loads dependency sets into the universe, then runs a single build.
	 */
	public String buildSet(BuildSet buildSet, TaskParameters taskParameter) throws SetServiceException,
			Exception {

		ManagedSession userManagedSession = serviceManager.getManagedSession(buildSet
				.getSerializedSession());

		BusinessSegmentation segmentation = serviceManager.getBusinessSegmentation(
				buildSet.getSetContainerGUID(), userManagedSession);

		Universe universe = serviceManager.getUniverse(segmentation, userManagedSession);

		IConnectionSolver solver = serviceManager.getSolver(userManagedSession);

		SetRebuildService service = new SetRebuildService();

		service.init(userManagedSession);

		ISetServices setServices = serviceManager.getSetServices(userManagedSession);

		BusinessSet set = null;

		// When the serialized set overrides the current date, the deserialized set takes the
		// request's object identifier.
		if (buildSet instanceof BuildSerializedSet) {

			// check to see if we are overriding the current date
			boolean isTesting = SetRebuildServiceHelper
					.isOverrideCurrentDate(((BuildSerializedSet) buildSet)
							.getSerializedSet());

			// now deserialize the set
			set = setServices.deSerializeSet(((BuildSerializedSet) buildSet)
					.getSerializedSet(), isTesting);

			if (isTesting) {
				set.setIdentifier(buildSet.getObjectIdentifier());
			}
		} else {

			set = segmentation.getSetFromIdentifier(buildSet.getObjectIdentifier());

		}
		// A set not found is left null, for the build to refuse its task parameters.
		if (set != null) {
			// get metadata
			setServices.loadSetMetadata(segmentation, universe, set, solver);

			LOG.info("SetPJS: Building Set for user: " + userManagedSession.getName());
			LOG.info("SetPJS: Building Set: " + set.getBusinessName());
		}
		
		// These must be set before loadDependancies, which reads segmentation, universe and solver
		// back from taskParameter.
		taskParameter.setSegmentation(segmentation);
		
		taskParameter.setUniverse(universe);
		
		taskParameter.setSet(set);
		
		taskParameter.setSolver(solver);
		
		// load the dependencies to ensure that any aliases for the join resolution is present in the universe
		loadDependancies(taskParameter, buildSet, setServices);
		
		
		return service.buildSet(taskParameter);
	}

	/**
	 * Resolves the set as buildSet does but loads no dependencies, then builds it
	 * getNumberOfBuilds times and returns only the last result, or an empty string for zero
	 * builds.
	 */
	public String buildAutoFillSet(BuildSet buildSet, SetTask task) throws SetServiceException,
			Exception {

		ManagedSession userManagedSession = serviceManager.getManagedSession(buildSet
				.getSerializedSession());

		BusinessSegmentation segmentation = serviceManager.getBusinessSegmentation(
				buildSet.getSetContainerGUID(), userManagedSession);

		Universe universe = serviceManager.getUniverse(segmentation, userManagedSession);

		IConnectionSolver solver = serviceManager.getSolver(userManagedSession);

		SetRebuildService service = new SetRebuildService();

		service.init(userManagedSession);

		ISetServices setServices = serviceManager.getSetServices(userManagedSession);

		BusinessSet set = null;

		if (buildSet instanceof BuildSerializedSet) {

			// check to see if we are overriding the current date
			boolean isTesting = SetRebuildServiceHelper
					.isOverrideCurrentDate(((BuildSerializedSet) buildSet)
							.getSerializedSet());

			// now deserialize the set
			set = setServices.deSerializeSet(((BuildSerializedSet) buildSet)
					.getSerializedSet(), isTesting);

			if (isTesting) {
				set.setIdentifier(buildSet.getObjectIdentifier());
			}
		} else {

			set = segmentation.getSetFromIdentifier(buildSet.getObjectIdentifier());

		}
		// A set not found is left null, for the build to refuse its task parameters.
		if (set != null) {
			// get metadata
			setServices.loadSetMetadata(segmentation, universe, set, solver);

			LOG.info("SetPJS: Autofill Set for user: " + userManagedSession.getName());
			LOG.info("SetPJS: Autofill Set: " + set.getBusinessName());
		}
		
		task.getTaskParameters().setSegmentation(segmentation);
		
		task.getTaskParameters().setUniverse(universe);
		
		task.getTaskParameters().setSet(set);
		
		task.getTaskParameters().setSolver(solver);

		String result = "";

		// now start the building of the set in a loop of the x number of builds
		for (int builds = 0; builds < buildSet.getNumberOfBuilds(); builds++) {

			result = service.buildSet(task.getTaskParameters());
			// Progress is published after each build; with 3 builds getTaskNumberOfBuilds reads 1,
			// then 2, then 3.
			task.setNumOfBuilds(builds + 1);

		}
		return result;
	}

	/**
	 * Builds each member set in group order, adding one line per set to the task result; the first
	 * failure or missing set writes a failure history record and throws, so later sets are not
	 * built.
	 */
	public String buildGroup(BuildGroup buildGroup, SetTask task) throws SetServiceException, Exception {

		BuildParams buildParams = getBuildParameters(buildGroup);

		ProcessingGroup group = getGroup(buildParams.getSegmentation(), buildGroup
				.getObjectIdentifier(), buildParams.getUserSession());

		// getGroup throws for an unknown identifier, so group is non-null here and in the loop
		// below.
		if (group != null) {
			LOG.info("SetPJS: Build Group for user: " + buildParams.getUserSession().getName());
			LOG.info("SetPJS: Build Group: " + group.getBusinessName());
		}
		// The result starts with a newline, and each successful set adds a line such as "Sales: OK
		// : Count 42".
		StringBuffer result = new StringBuffer("\n");

		for (GroupMember setMember : group.getContainedSets()) {

			BusinessSet set = buildParams.getSegmentation().getSetFromIdentifier(
					setMember.getIdentifier());

			if (set != null) {

				// get metadata
				buildParams.getSetServices().loadSetMetadata(buildParams.getSegmentation(),
						buildParams.getUniverse(), set, buildParams.getSolver());
				
				task.getTaskParameters().setSegmentation(buildParams.getSegmentation());
				
				task.getTaskParameters().setUniverse(buildParams.getUniverse());
				
				task.getTaskParameters().setSet(set);
				
				task.getTaskParameters().setSolver(buildParams.getSolver());


				String currentSetResult = "";

				// Read before the build runs, so a value of 0 reflects the set's state before this
				// build.
				long noOfRebuilds = set.getNoOfRebuilds();

				try {
					currentSetResult = buildParams.getRebuildService().buildSet(task.getTaskParameters());

					// Only a result containing the closing SET_UPDATE tag is reported; any other
					// result adds no line and does not fail the group.
					if (currentSetResult.contains("</SET_UPDATE>")) {
						result.append(set.getBusinessName() + ": OK : Count ");
						result.append(set.getCount());
						result.append("\n");
						// The task result is updated after every set, so a partial summary is
						// visible while the group is still building.
						task.setTaskResult(result.toString());

						// Aliases for the newly built set are added to the universe only when its
						// rebuild count was 0 before this build.
						if (noOfRebuilds == 0) {
							// update the universe with aliases
							List<BusinessSet> dependantSetsList = new ArrayList<BusinessSet>();
							dependantSetsList.add(set);
							UniverseDecorationHelper.updateUniverseWithSetAliases(dependantSetsList, task
									.getTaskParameters().getUniverse(), task.getTaskParameters().getSolver().getSession());

						}
					}

				} catch (SetRebuildServiceException e) {
					result.append(set.getBusinessName() + ": Failed :");
					result.append(e.getMessage());
					result.append("\n");
					LOG.error("SetPJS: Build Group Failed: " + group.getBusinessName(), e);
					// add the history record
					cmsHistoryManager.addGroupHistoryRecord(buildParams.getUserSession(),
							group, result.toString(), false);
					task.setTaskResult(result.toString());
					// The original exception is wrapped with the accumulated summary, including
					// the lines of sets that had already succeeded.
					throw new SetRebuildServiceException(e, "SetPJS: Build Group Failed: " + result);
				}
			} else {
				result.append("Set not found: Identifier:" + setMember.getIdentifier());
				// A missing set fails the group as a failed build does: later sets are not built,
				// and a failure history record is written.
				cmsHistoryManager.addGroupHistoryRecord(buildParams.getUserSession(), group, result.toString(), false);
				task.setTaskResult(result.toString());
				throw new SetRebuildServiceException("SetPJS: Build Group Failed: " + result);
			}
		}

		// Scheduled runs write no success record; failures above are recorded whether scheduled or
		// not.
		if(buildGroup.isScheduling() == false){
				cmsHistoryManager.addGroupHistoryRecord(buildParams.getUserSession(),
					group, result.toString(), true);
		}
		
		return result.toString();
	}

	/**
	 * Empties and resets each member set in order, joining the per-set results with newlines; it
	 * writes no history records, and the first failure or missing set throws.
	 */
	public String purgeGroup(PurgeGroup purgeGroup) throws SetServiceException, Exception {

		BuildParams buildParams = getBuildParameters(purgeGroup);

		ProcessingGroup group = getGroup(buildParams.getSegmentation(), purgeGroup
				.getObjectIdentifier(), buildParams.getUserSession());

		if (group != null) {
			LOG.info("SetPJS: Purge Group for user: " + buildParams.getUserSession().getName());
			LOG.info("SetPJS: Purge Group: " + group.getBusinessName());
		}

		StringBuffer result = new StringBuffer();
		for (GroupMember setMember : group.getContainedSets()) {

			BusinessSet set = buildParams.getSegmentation().getSetFromIdentifier(
					setMember.getIdentifier());

			if (set != null) {

				String currentResult = "";

				try {
					currentResult = buildParams.getRebuildService().emptySet(
							buildParams.getSegmentation(), buildParams.getUniverse(), set,
							buildParams.getSolver());

					SetsPJSHelper.resetSet(set);
					
					result.append(currentResult);
					result.append("\n");

				} catch (SetRebuildServiceException e) {
					result.append(set.getBusinessName() + ": Failed :");
					result.append(e.getMessage());
					result.append("\n");
					throw new SetRebuildServiceException(e, result.toString());
				}
			} else {
				result.append("Set not found: Identifier:" + setMember.getIdentifier());
				// As with a failed set, the remaining sets are not purged and the task fails.
				throw new SetRebuildServiceException(result.toString());
			}
		}
		return result.toString();

	}

	/**
	 * Drops every table belonging to the container through the rebuild service and returns its
	 * result.
	 */
	public String deleteContainer(DeleteContainer deleteContainer) throws SetServiceException, Exception {

		ManagedSession userManagedSession = serviceManager.getManagedSession(deleteContainer.getSerializedSession());

		BusinessSegmentation segmentation = serviceManager.getBusinessSegmentation(deleteContainer.getSetContainerGUID(), userManagedSession);

		Universe universe = serviceManager.getUniverse(segmentation, userManagedSession);

		IConnectionSolver solver = serviceManager.getSolver(userManagedSession);

		SetRebuildService service = new SetRebuildService();

		service.init(userManagedSession);

		LOG.info("SetPJS: Deleting Container tables for container GUID: " + deleteContainer.getSetContainerGUID());
		LOG.info("SetPJS: Deleting Container tables for container name: " + segmentation.getBusinessName());


		return service.dropAllContainerTables(segmentation, universe, solver);
	}

	/**
	 * Runs synchronously, outside the queues; failures after the session lookup are logged and
	 * rethrown as SetRebuildServiceException, while a session lookup failure propagates unchanged.
	 */
	public String getSetsFromContainer(SetsContainerRequest setsContainer) throws SDKException, SessionException {

		ManagedSession userManagedSession = serviceManager.getManagedSession(setsContainer.getSerializedSession());
		try {
			BusinessSegmentation segmentation = serviceManager.getBusinessSegmentation(setsContainer.getSetContainerGUID(), userManagedSession);

			XMLSetServiceSerializer setServiceSerializer = XMLSetServiceSerializer.createXMLSetServiceSerializer();

			return setServiceSerializer.getResponse(setServiceSerializer.serializeGetSets(segmentation));

		} catch (Exception e) {

			LOG.error(e); // log exception

			throw new SetRebuildServiceException(e);
		}

	}

	/**
	 * The loop ends as soon as all four live queues are empty, which ends this thread; an
	 * interrupt is printed and the loop continues.
	 */
	@Override
	public void run() {

		// Running tasks keep the loop alive, since active tasks count until moveToHistoryArea
		// removes them.
		while (hasTasksInQueue()) {

			try {
				buildNextInQueue();

				// sleeping for 200ms
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

	}

	public BusinessSegmentation getBusinessSegmentation() {
		return serviceManager.getBusinessSegmentation();
	}

	/**
	 * Starts a fresh thread for this manager and refreshes the container name from the current
	 * segmentation.
	 */
	public void newThread() {

		if (LOG.isDebugEnabled()) {

			LOG.debug("SetPJS: Creating new Build Manager Thread for container: "
					+ getBusinessSegmentation().getBusinessName());
		}
		createNewThread();
		setContainerName(serviceManager.getBusinessSegmentation().getBusinessName());
	}

	/**
	 * History is ignored: a manager holding only finished tasks may shut down.
	 */
	public boolean canShutdown() {

		return !hasTasksInQueue();
	}

	/**
	 * Not synchronized, so the run loop may read the sizes while another thread changes the maps.
	 */
	private boolean hasTasksInQueue() {

		int taskCount = 0;

		taskCount += mapActiveQueue.size();
		taskCount += mapBuildQueue.size();
		taskCount += mapWaitingQueue.size();
		taskCount += mapDeleteQueue.size();

		if (taskCount > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Converts a missing group into a SetRebuildServiceException, so callers never see a null
	 * group.
	 */
	private ProcessingGroup getGroup(BusinessSegmentation segmentation, String groupIdentifier, ManagedSession session) throws SetServiceException, Exception{
		
		ProcessingGroup group = segmentation.getGroupFromIdentifier(groupIdentifier);
		if (group == null) {
			throw new SetRebuildServiceException("Group not found: Identifier:" + groupIdentifier);
		}
		return group;
	}

	/**
	 * Expired identifiers are gathered first and removed afterwards so the key set is not changed
	 * while it is being iterated. With a timeout of 300 and completion at 1000 s, the task stays
	 * at 1300 s and is removed at 1301 s. It is called only from moveToHistoryArea, so history
	 * shrinks only when another task completes.
	 */
	private synchronized void clearHistory() {

		// keep a list to delete
		List<String> tasksToDelete = new ArrayList<String>();

		// loop through the history queue
		for (String taskId : maphistoryQueue.keySet()) {

			// if the seconds since completion exceed the history timeout
			// add the task to a list of items in the history list to remove
			SetTask task = maphistoryQueue.get(taskId);

			long taskTimeInSec = task.getTimeCompleted();
			long currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

			long timediff = currentTimeInSeconds - taskTimeInSec;

			if (timediff > historyTimeout) {

				tasksToDelete.add(taskId);

			}
		}

		// now delete the array of everything that is past history
		for (String taskToDelete : tasksToDelete) {
			maphistoryQueue.remove(taskToDelete);
			LOG.info("SetPJS: Deleting task from history: " + taskToDelete);

		}
	}		

	/**
	 * Order matters: the session is resolved first because segmentation, solver, services and the
	 * rebuild service's init all use it, and the universe also needs the segmentation.
	 */
	private BuildParams getBuildParameters(SetsContainerRequest request) throws SetServiceException, Exception{
		
		BuildParams buildParams = new BuildParams();
		
		buildParams.setUserSession(serviceManager.getManagedSession(request.getSerializedSession()));
		
		buildParams.setSegmentation(serviceManager.getBusinessSegmentation(request
				.getSetContainerGUID(), buildParams.userSession));

		buildParams.setUniverse(serviceManager.getUniverse(buildParams.segmentation, buildParams.userSession));

		buildParams.setSolver(serviceManager.getSolver(buildParams.userSession));

		buildParams.setRebuildService(new SetRebuildService());
		
		buildParams.getRebuildService().init(buildParams.userSession);
		
		buildParams.setSetServices(serviceManager.getSetServices(buildParams.userSession));

		return buildParams;
		
	}

	/**
	 * Bundles the per-request objects resolved by getBuildParameters so group work shares one
	 * session, universe and rebuild service.
	 */
	public class BuildParams {
		
		private BusinessSegmentation segmentation;
		private Universe universe;
		private ManagedSession userSession;
		private SetRebuildService rebuildService;
		private ISetServices setServices;
		private IConnectionSolver solver;			
		
		public BusinessSegmentation getSegmentation() {
			return segmentation;
		}
		public void setSegmentation(BusinessSegmentation segmentation) {
			this.segmentation = segmentation;
		}
		public Universe getUniverse() {
			return universe;
		}
		public void setUniverse(Universe universe) {
			this.universe = universe;
		}
		public ManagedSession getUserSession() {
			return userSession;
		}
		public void setUserSession(ManagedSession userSession) {
			this.userSession = userSession;
		}
		public SetRebuildService getRebuildService() {
			return rebuildService;
		}
		public void setRebuildService(SetRebuildService rebuildService) {
			this.rebuildService = rebuildService;
		}
		public ISetServices getSetServices() {
			return setServices;
		}
		public void setSetServices(ISetServices setServices) {
			this.setServices = setServices;
		}
		public IConnectionSolver getSolver() {
			return solver;
		}
		public void setSolver(IConnectionSolver solver) {
			this.solver = solver;
		}		
	}

	
	/**
	 * Splits the dependency string, deserializes each part without the date override, adds each
	 * set under the segmentation's sets root, and registers their aliases in the universe.
	 */
	private Universe loadDependancies(TaskParameters taskParemeters, BuildSet buildSet, ISetServices setServices)
			throws SetServiceException, Exception {

		String serializedDependancies = buildSet.getSerializedDependancies();
		
		List<BusinessSet> dependantSetsList = new ArrayList<BusinessSet>();

		if (serializedDependancies != null && !serializedDependancies.isEmpty()) {
			
			// For example "A:::BUSINESS_SET_SPLITTER:::B" yields two parts; String.split drops
			// trailing empty parts, so a trailing separator adds nothing.
			String[] sets = serializedDependancies.split(SET_SERIALIZED_SPLITTER);

			for (int index = 0; index < sets.length; index++) {

				String serializedSet = sets[index];

				BusinessSet set = setServices.deSerializeSet(serializedSet, false);

				dependantSetsList.add(set);
			}
		}
		
		
		SetRootFolder setsRoot = taskParemeters.getSegmentation().getSetsRoot();
		
		for (BusinessSet set : dependantSetsList) {

			setsRoot.getChildren().add(set);
		}
		
		
		
		// Called even with an empty list, which happens when the request carries no dependencies.
		UniverseDecorationHelper.updateUniverseWithSetAliases(dependantSetsList, taskParemeters
				.getUniverse(), taskParemeters.getSolver().getSession());
		
		return taskParemeters.getUniverse();
		
	}

	/**
	 * Logs the size of every queue, including history, at debug level only.
	 */
	private void printMapSizes(){
		
		if(LOG.isDebugEnabled()){
			LOG.debug("SetPJS: Active Map size: " + mapActiveQueue.size());
			LOG.debug("SetPJS: Build Map size: " + mapBuildQueue.size());
			LOG.debug("SetPJS: Delete Map size: " + mapDeleteQueue.size());
			LOG.debug("SetPJS: Waiting Map size: " + mapWaitingQueue.size());
			LOG.debug("SetPJS: History Map size: " + maphistoryQueue.size());			
		}
	}

}
