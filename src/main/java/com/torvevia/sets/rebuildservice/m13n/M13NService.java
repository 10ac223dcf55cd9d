/*
 * Managed service that implements ISetRebuildService by forwarding to a backend chosen when init
 * runs. That backend is a LocalM13NService when Options.enableLocalM13N is set or the session is a
 * memory session, and a PJSM13NService otherwise. Every operation goes to that backend except
 * getVSCount, which always uses a second, local instance. serviceCreate calls init with the
 * context's session, and both fields stay null until init has run, so any call made before then
 * throws NullPointerException.
 */
package com.torvevia.sets.rebuildservice.m13n;

import com.torvevia.dsl.framework.service.AbstractManagedService;
import com.torvevia.dsl.framework.service.ServiceContext;
import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.repository.memory.MemorySessionManager;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.sets.rebuildservice.IMaterializationManager;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.rebuildservice.internal.Options;

public class M13NService extends AbstractManagedService implements ISetRebuildService {

	private static final long	serialVersionUID = 888296831015912595L;

	/**
	 * Backend for builds, empties, purges and drops; set by init.
	 */
	private ISetRebuildService	m13nService;
	/**
	 * Always a LocalM13NService, so getVSCount runs in-process even when the other calls go to
	 * PJSM13NService.
	 */
	private ISetRebuildService	m13nLocalService;

	/**
	 * Leaves both backends unset until init runs.
	 */
	public M13NService() {}


	/**
	 * Takes the session from the service context, so the backend choice follows that session.
	 */
	public void serviceCreate(ServiceContext serviceContext) throws ServiceException	{
		init(serviceContext.getSession());
	}

	/**
	 * Builds two services in the local case, each with its own SetRebuildService. A
	 * ServiceException from either constructor propagates out, and a failure in the first leaves
	 * m13nLocalService as it was.
	 */
	public void init(ManagedSession session) throws ServiceException {
		// memory sessions are always served locally
		if (Options.enableLocalM13N || session instanceof MemorySessionManager.MemorySession) {
			m13nService = new LocalM13NService(session);	
		} else {
			m13nService = new PJSM13NService(session);

		}
		m13nLocalService = new LocalM13NService(session); //TODO what if this fails?
	}

	/**
	 * Does no cleanup of either backend.
	 */
	public void close() {}


	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#buildSet(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.sets.businessset.BusinessSet, int, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String buildSet(BusinessSegmentation businesssegmentation,
			BusinessSet businessset, int numberOfBuilds,
			IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Passes its arguments through unchanged; event reporting, alias handling and the returned
		// text all come from the chosen backend.
		return m13nService.buildSet(businesssegmentation, businessset, numberOfBuilds, connectionSolver, event);
	}

	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#buildSet(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.sets.businessset.BusinessSet, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String buildSet(BusinessSegmentation businesssegmentation,
			BusinessSet businessset, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Same pass-through, without a build count.
		return m13nService.buildSet(businesssegmentation, businessset, connectionSolver, event);
	}


	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#buildGroup(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.sets.businessset.ProcessingGroup, int, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String buildGroup(BusinessSegmentation businesssegmentation,
			ProcessingGroup processinggroup, int numberOfBuilds,
			IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Pass-through; with the local backend, the first failing member stops the group and its
		// exception reaches the caller.
		return m13nService.buildGroup(businesssegmentation, processinggroup, numberOfBuilds, connectionSolver, event);
	}


	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#emptySet(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.sets.businessset.BusinessSet, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String emptySet(BusinessSegmentation businesssegmentation,
			BusinessSet businessset, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Pass-through to the chosen backend.
		return m13nService.emptySet(businesssegmentation, businessset, connectionSolver, event);
	}

	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#purgeGroup(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.sets.businessset.ProcessingGroup, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String purgeGroup(BusinessSegmentation businesssegmentation,
			ProcessingGroup processinggroup, IConnectionSolver connectionSolver, IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Pass-through; when the local backend runs, the returned text joins the per-set results
		// with newlines.
		return m13nService.purgeGroup(businesssegmentation, processinggroup, connectionSolver, event);
	}

	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#dropAllContainerTables(com.torvevia.mds.sets.BusinessSegmentation, com.torvevia.mds.services.solver.IConnectionSolver, com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent)
	 */
	public String dropAllContainerTables(
			BusinessSegmentation businesssegmentation,
			IConnectionSolver connectionSolver,IMaterializationManager.M13NEvent event
	) throws SetRebuildServiceException {
		// Pass-through; the local backend drops tables for the segmentation's current universe.
		return m13nService.dropAllContainerTables(businesssegmentation, connectionSolver, event);
	}



	/**
	 * @see com.torvevia.sets.rebuildservice.ISetRebuildService#getVSCount(com.torvevia.sets.rebuildservice.TaskParameters, com.torvevia.mds.sets.businessset.VisualSetParentUniverse)
	 */
	public String getVSCount(TaskParameters taskParameters,
			VisualSetParentUniverse visualSetParentUniverse)
	throws SetRebuildServiceException {
		// The local service sends no progress events for this call.
		return m13nLocalService.getVSCount(taskParameters, visualSetParentUniverse);
	}

}
