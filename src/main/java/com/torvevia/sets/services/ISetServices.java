package com.torvevia.sets.services;

import com.torvevia.dsl.framework.service.ManagedService;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.services.dependancy.IDependancyChecker;
import com.torvevia.sets.services.metadata.ISetUpdate;

/**
 * Managed service over a sets container: its metadata tables, the stored metadata of its sets, set
 * serialization and set dependencies.
 */
public interface ISetServices extends ManagedService {

	/**
	 * Creates the set update and set history update tables of the container when missing and flags them created.
	 */
	void createMetaDataTables(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException;

	/**
	 * Drops the two metadata tables of the container that exist and flags them not created.
	 * 
	 * @return a message naming what was dropped
	 */
	String dropMetaDataTables(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException;

	/**
	 * Sets the created flags of the metadata tables and of each subject's membership table from what the database holds.
	 */
	void checkTablesExist(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException;

	/**
	 * Replaces the stored metadata of the updated set (set and step rows) and appends its history entries.
	 */
	void writeSetMetadataToDB(BusinessSegmentation segmentation, Universe universe, ISetUpdate setUpdate, IConnectionSolver solver) throws SetServiceException;

	/**
	 * Reads the stored metadata of the set into it: count, rebuilds, last rebuild date and period, step counts
	 * and history. A set without stored metadata gets the state of a set never built; a null set is ignored. A
	 * database failure is unchecked (SetRebuildServiceException).
	 */
	void loadSetMetadata(BusinessSegmentation segmentation, Universe universe, BusinessSet set, IConnectionSolver solver);

	/**
	 * Removes the stored metadata and history of the set.
	 */
	void deleteSetMetadataFromDB(BusinessSegmentation segmentation, Universe universe, String setIdentifier, IConnectionSolver solver) throws SetServiceException;

	/**
	 * @param overrideCurrentDate whether the current date override of the description is kept
	 * @return the set as an XML document
	 */
	String serializeSet(BusinessSet set, boolean overrideCurrentDate) throws SetServiceException;

	/**
	 * @param isTesting whether the current date override of the description is kept
	 * @return a new set read from a document written by serializeSet
	 */
	BusinessSet deSerializeSet(String xml, boolean isTesting) throws SetServiceException;

	/**
	 * @return a checker of the set dependencies within the container
	 */
	IDependancyChecker getDependencyChecker(BusinessSegmentation segmentation);
}
