/*
 * Runs set rebuild operations in-process through one SetRebuildService that the constructor
 * creates and initializes. Each build, empty, drop and group operation reports RUNNING to the
 * event's listeners, then COMPLETE or ERROR, and rethrows any SetRebuildServiceException. The two
 * buildSet forms work on a universe decorated with temporary set aliases and detach that universe
 * from the segmentation while loading and building. Afterward they reattach it and strip the
 * aliases from their folders and from every perspective, on success and on failure alike. The
 * group methods walk the group's members in order and stop at the first failure.
 */
package com.torvevia.sets.rebuildservice.m13n;

import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.GroupMember;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.universe.Perspective;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessSetAlias;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.rebuildservice.IMaterializationManager;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.services.helpers.UniverseDecorationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a SetRebuildService for local work.
 */
public class LocalM13NService implements ISetRebuildService {

	private static final long serialVersionUID = 7771326314446557371L;
	/**
	 * Set only by the constructor; init does nothing, so this is the one SetRebuildService every
	 * call uses.
	 */
	private SetRebuildService setRebuildService = null;

	/**
	 * Constructor 
	 * 
	 * @param session current session
	 * @throws ServiceException on initialization failure
	 */
	public LocalM13NService(ManagedSession session) throws ServiceException {
		super();
		setRebuildService = new SetRebuildService();
		setRebuildService.init(session);
	}
	
	/**
	 * Loads and then builds the set, passing numberOfBuilds on to the delegate, and always returns
	 * an empty string.
	 */
	public String buildSet(BusinessSegmentation businessSegmentation, BusinessSet businessSet, int numberOfBuilds, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
		// Passed in empty; it ends up holding the aliases added to the universe, which are removed
		// again below.
		List<BusinessSetAlias> businessSetAliases = new ArrayList<BusinessSetAlias>();
		Universe universe = UniverseDecorationHelper.getUniverseWithSetAliases(businessSegmentation, businessSetAliases, connectionSolver);

		// Built before the segmentation loses its universe, so the task still holds the decorated
		// universe.
		TaskParameters taskParameters = new TaskParameters(businessSegmentation, universe, businessSet, connectionSolver);
		businessSegmentation.setUniverse(null);
		 
		notifyEvent(event, TaskStatus.RUNNING);
		try {
			setRebuildService.loadSet(taskParameters);
			setRebuildService.buildSet(taskParameters, numberOfBuilds);
		} catch (SetRebuildServiceException e) {
			businessSegmentation.setUniverse(universe);
			for ( BusinessSetAlias businessSetAlias : businessSetAliases){
				businessSetAlias.getParentFolder().getBusinessItems().remove(businessSetAlias);
				for ( Perspective perspective : universe.getPerspectives()){
					perspective.getIncludedItems().remove(businessSetAlias);
				}
			}
			notifyEvent(event, TaskStatus.ERROR);
			throw e;
		}
		// On success, listeners see COMPLETE before the aliases are removed.
		businessSegmentation.setUniverse(universe);
		notifyEvent(event, TaskStatus.COMPLETE);
		for ( BusinessSetAlias businessSetAlias : businessSetAliases){
			businessSetAlias.getParentFolder().getBusinessItems().remove(businessSetAlias);
			for ( Perspective perspective : universe.getPerspectives()){
				perspective.getIncludedItems().remove(businessSetAlias);
			}
		}

		return "";
	}


	/**
	 * Same flow as the overload above, but the delegate's buildSet is called without a build
	 * count.
	 */
	public String buildSet(BusinessSegmentation businessSegmentation, BusinessSet businessSet, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
		List<BusinessSetAlias> businessSetAliases = new ArrayList<BusinessSetAlias>();
		Universe universe = UniverseDecorationHelper.getUniverseWithSetAliases(businessSegmentation, businessSetAliases, connectionSolver);

		TaskParameters taskParameters = new TaskParameters(businessSegmentation, universe, businessSet, connectionSolver);
		
		businessSegmentation.setUniverse(null);
		notifyEvent(event, TaskStatus.RUNNING);

		try {
			setRebuildService.loadSet(taskParameters);
			setRebuildService.buildSet(taskParameters);
		} catch (SetRebuildServiceException e) {
			businessSegmentation.setUniverse(universe);
			for ( BusinessSetAlias businessSetAlias : businessSetAliases){
				businessSetAlias.getParentFolder().getBusinessItems().remove(businessSetAlias);
				for ( Perspective perspective : universe.getPerspectives()){
					perspective.getIncludedItems().remove(businessSetAlias);
				}
			}
			notifyEvent(event, TaskStatus.ERROR);
			throw e;
		}
		
		businessSegmentation.setUniverse(universe);
		notifyEvent(event, TaskStatus.COMPLETE);
		
		for ( BusinessSetAlias businessSetAlias : businessSetAliases){
			businessSetAlias.getParentFolder().getBusinessItems().remove(businessSetAlias);
			for ( Perspective perspective : universe.getPerspectives()){
				perspective.getIncludedItems().remove(businessSetAlias);
			}
		}


		return "";
	}

	/**
	 * Works on the segmentation's current universe with no alias decoration and returns the
	 * delegate's text.
	 */
	public String dropAllContainerTables(BusinessSegmentation businessSegmentation, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
		String result = "";
		notifyEvent(event, TaskStatus.RUNNING);
		try {
			result = setRebuildService.dropAllContainerTables(businessSegmentation, businessSegmentation.getUniverse(), connectionSolver);
		} catch (SetRebuildServiceException e) {
			notifyEvent(event, TaskStatus.ERROR);
			throw e;
		}
		notifyEvent(event, TaskStatus.COMPLETE);
		return result;
	}


	/**
	 * Same wrapping as dropAllContainerTables, applied to a single set.
	 */
	public String emptySet(BusinessSegmentation businessSegmentation, BusinessSet businessSet, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
		String result = "";
		notifyEvent(event, TaskStatus.RUNNING);
		try {
			result = setRebuildService.emptySet(businessSegmentation, businessSegmentation.getUniverse(), businessSet, connectionSolver);
		} catch (SetRebuildServiceException e) {
			notifyEvent(event, TaskStatus.ERROR);
			throw e;
		}
		notifyEvent(event, TaskStatus.COMPLETE);
		return result;
	}


	/**
	 * Passes straight through and sends no events.
	 */
	public String getVSCount(TaskParameters taskParameters, VisualSetParentUniverse visualSetParentUniverse) throws SetRebuildServiceException {
		return setRebuildService.getVSCount(taskParameters, visualSetParentUniverse);
	}


    public void close() {
		//not required
    }


	
	/**
	 * Does nothing, because setup happens in the constructor; calling init again does not
	 * reinitialize the delegate.
	 */
	public void init(ManagedSession session) throws ServiceException {
	}
	
	/**
	 * Sends nothing when the event is null or has no listeners. Otherwise it replaces
	 * event.taskInfo with a fresh TaskInfo, maps the status (RUNNING gives RUNNING), sets
	 * completedBuilds to 0 and hands the same event to each listener in turn.
	 */
	private void notifyEvent(IMaterializationManager.M13NEvent event, TaskStatus status){
		boolean listenersPresent = (event != null && event.listeners!= null && event.listeners.size() > 0); 
		if (listenersPresent){
			event.taskInfo = new IMaterializationManager.TaskInfo();
			event.taskInfo.progress = adapt(status);
			event.taskInfo.completedBuilds = 0;
			
			for (IMaterializationManager.IM13NListener listener : event.listeners){
				listener.M13NProgressing(event);
			}
		}
	}
	
	/**
	 * Maps by constant name through Enum.valueOf, so every TaskStatus passed here needs a
	 * TaskProgress constant of the same name, or an IllegalArgumentException is thrown.
	 */
	private IMaterializationManager.TaskInfo.TaskProgress adapt(TaskStatus taskStatus){
		return IMaterializationManager.TaskInfo.TaskProgress.valueOf(taskStatus.name());	
	}



	/**
	 * Builds each member set in group order on the segmentation's own universe, without alias
	 * decoration, while that universe is detached. Each finished set adds a line, so sets A and B
	 * give "A: BUILD COMPLETED\nB: BUILD COMPLETED\n". The first failure, including an identifier
	 * with no set, restores the universe, reports ERROR and rethrows, so later members are not
	 * built.
	 */
	@Override
	public String buildGroup(BusinessSegmentation businessSegmentation,
			ProcessingGroup processingGroup, int numberOfBuilds, IConnectionSolver connectionSolver,
			IMaterializationManager.M13NEvent event)
			throws SetRebuildServiceException {
		Universe universe 	 = businessSegmentation.getUniverse();

		businessSegmentation.setUniverse(null);
		
		String result = "";		
		notifyEvent(event, TaskStatus.RUNNING);
		for (GroupMember groupMember : processingGroup.getContainedSets()){
			BusinessSet setToProcess = businessSegmentation.getSetFromIdentifier(groupMember.getIdentifier());
			TaskParameters taskParameters = new TaskParameters(businessSegmentation, universe, setToProcess, connectionSolver);
			try {
				// An identifier with no matching set is turned into an exception so that it takes
				// the same failure path as a failed build.
				if (setToProcess == null) {
					throw new SetRebuildServiceException("Set not found: Identifier:" + groupMember.getIdentifier());
				}
				setRebuildService.loadSet(taskParameters);
				setRebuildService.buildSet(taskParameters);
				result += setToProcess.getBusinessName() + ": BUILD COMPLETED\n";
			} catch (SetRebuildServiceException e) {
				result += (setToProcess == null ? groupMember.getIdentifier() : setToProcess.getBusinessName()) + ": FAILED\n";
				businessSegmentation.setUniverse(universe);
				notifyEvent(event, TaskStatus.ERROR);
				throw e;
			}
		}
		
		businessSegmentation.setUniverse(universe);
		notifyEvent(event, TaskStatus.COMPLETE);
		
		return result;
		
	}



	/**
	 * Empties each member set in order, appending the delegate's text and a newline per set. The
	 * universe stays attached throughout, and the first failure reports ERROR and rethrows, which
	 * leaves later members untouched.
	 */
	@Override
	public String purgeGroup(BusinessSegmentation businessSegmentation,
			ProcessingGroup processingGroup, IConnectionSolver connectionSolver,
			IMaterializationManager.M13NEvent event)
			throws SetRebuildServiceException {
		String result = "";		
		notifyEvent(event, TaskStatus.RUNNING);
		for (GroupMember groupMember : processingGroup.getContainedSets()){
			BusinessSet setToProcess = businessSegmentation.getSetFromIdentifier(groupMember.getIdentifier());
			try {
				if (setToProcess == null) {
					throw new SetRebuildServiceException("Set not found: Identifier:" + groupMember.getIdentifier());
				}
				result += setRebuildService.emptySet(businessSegmentation,businessSegmentation.getUniverse(), setToProcess, connectionSolver);
				result += "\n";
			} catch (SetRebuildServiceException e) {
				result += (setToProcess == null ? groupMember.getIdentifier() : setToProcess.getBusinessName()) + ": FAILED to purge\n";
				notifyEvent(event, TaskStatus.ERROR);
				throw e;
			}
		}
		
		notifyEvent(event, TaskStatus.COMPLETE);
		
		return result;
	}





}
