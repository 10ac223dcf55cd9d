/*
 * Declares the set rebuild operations as a managed service: building a single set, a whole
 * processing group or a given number of builds, purging groups, emptying sets and dropping
 * container tables. Every operation takes the business segmentation and an IConnectionSolver, and
 * most also take an M13NEvent for progress reporting. Results come back as strings, and failures
 * are signalled with SetRebuildServiceException.
 */
package com.torvevia.sets.rebuildservice;

import com.torvevia.dsl.framework.service.ManagedService;
import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;

public interface ISetRebuildService extends ManagedService {

	/**
	 * Must run with the session before any other operation, so the service can resolve its
	 * dependencies.
	 */
	void init(ManagedSession managedSession) throws ServiceException;

	/**
	 * Variant that repeats the build numberOfBuilds times; the overload below takes no count.
	 */
	String buildSet(BusinessSegmentation businessSegmentation, BusinessSet set, int numberOfBuilds, IConnectionSolver solver, IMaterializationManager.M13NEvent m13nEvent) throws SetRebuildServiceException;

	String buildSet(BusinessSegmentation businessSegmentation, BusinessSet set, IConnectionSolver solver, IMaterializationManager.M13NEvent m13nEvent) throws SetRebuildServiceException;

	String buildGroup(BusinessSegmentation businessSegmentation, ProcessingGroup group, int numberOfBuilds, IConnectionSolver solver, IMaterializationManager.M13NEvent m13nEvent) throws SetRebuildServiceException;

	String purgeGroup(BusinessSegmentation businessSegmentation, ProcessingGroup group, IConnectionSolver solver, IMaterializationManager.M13NEvent m13nEvent) throws SetRebuildServiceException;

	String emptySet(BusinessSegmentation businessSegmentation, BusinessSet set, IConnectionSolver solver, IMaterializationManager.M13NEvent m13nEvent) throws SetRebuildServiceException;

	/**
	 * Returns a String; locally this is the generated count query, not a
	 * count.
	 */
	String getVSCount(TaskParameters taskParameters, VisualSetParentUniverse vsParentUni) throws SetRebuildServiceException;

	/**
	 * Removes the container's tables for the given segmentation through the solver's connection
	 * and returns a message string.
	 */
	String dropAllContainerTables(BusinessSegmentation bs, IConnectionSolver solver, IMaterializationManager.M13NEvent event) throws SetRebuildServiceException;
}
