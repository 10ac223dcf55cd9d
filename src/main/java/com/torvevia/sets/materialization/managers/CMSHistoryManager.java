/*
 * Records the outcome of processing groups as instance objects in the CMS InfoStore. The
 * constructor queries the DSLSets object for the segmentation's CMS location and keeps its ID.
 * Each addGroupHistoryRecord call then creates a new object from the "DSL.Sets" plugin under that
 * parent, fills in its title, status, result text and a group descriptor, and commits it. The
 * InfoStore is taken from the given managed session on every call, and SDK or session failures
 * while obtaining it surface as NestedException.
 */
package com.torvevia.sets.materialization.managers;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.mds.repository.cms.Queries;
import com.torvevia.mds.sdk.plugin.desktop.SLMetaDataInfoObject.internal.DSLSets;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.tools.commons.exception.NestedException;

public class CMSHistoryManager {

	private static final String DELIMITER = "::";
	private static final String GROUP = "GROUP";
	

	BusinessSegmentation segmentation;

	int dslSetsID;

	/**
	 * The parent lookup runs here, so the parent ID is set before any record is added; a failed
	 * query throws out of the constructor.
	 */
	public CMSHistoryManager(BusinessSegmentation segmentation, ManagedSession session) throws SDKException {

		this.segmentation = segmentation;
		init(session);
	}

	/**
	 * Synchronized on this manager, so concurrent callers build and commit their records one at a
	 * time.
	 */
	public synchronized void addGroupHistoryRecord(ManagedSession session, ProcessingGroup group, String result, boolean hasPassed) throws SDKException {

		IInfoStore infoStore = initInfoStore(session);

		// create IInfoObject of correct type
		IInfoObjects newInstanceCollection = createNewInstance(infoStore);
		IInfoObject newInstance = (IInfoObject) newInstanceCollection.get(0);

		// Set properties
		newInstance.setTitle(group.getBusinessName());

		// Status is 1 when the group passed and 3 otherwise.
		Integer status;
		if (hasPassed) {
			status = 1;
		} else {
			status = 3;
		}

		newInstance.properties().add(PropertyIDs.SI_SCHEDULE_STATUS, status, 0);
		newInstance.properties().add(PropertyIDs.SI_OBJECTINFO, result, 0);

		newInstance.properties().add(PropertyIDs.SI_DATA, buildGroupString(group), 0);

		// Commit new Instance to the CMS
		infoStore.commit(newInstanceCollection);

	}

	/**
	 * Returns a collection holding exactly one new plugin object, at index 0. It is already marked
	 * as an instance and placed under the DSLSets parent; callers fill in the rest before
	 * committing.
	 */
	private IInfoObjects createNewInstance(IInfoStore infoStore) {

		IInfoObjects newInstances = infoStore.newInfoObjectCollection();

		try {
			//select plugin using ProgID
			newInstances.add(infoStore.getPluginMgr().getPluginInfo("DSL.Sets"));
		} catch (SDKException eSDK) {
			// Wraps the checked SDKException so this method declares no checked exceptions.
			throw new NestedException(eSDK);
		}

		//set property of new instance
		IInfoObject newInstance = (IInfoObject) newInstances.get(0);
		newInstance.setParentID(dslSetsID);
		newInstance.properties().add(PropertyIDs.SI_INSTANCE, new Boolean(true), 0);
		newInstance.properties().add(PropertyIDs.SI_INSTANCE_OBJECT, new Boolean(true), 0);

		return newInstances;
	}

	private void init(ManagedSession managedSession) throws SDKException {

		IInfoStore infoStore = initInfoStore(managedSession);

		// The segmentation's CMS location identifier fills the query's format placeholder.
		String query = String.format(Queries.selectAllSetsAttributes_ForSetsOfCUID, segmentation.getCmsLocation().getIdentifier());

		IInfoObjects objs = infoStore.query(query);

		// The first result is taken as the DSLSets object; its ID becomes the parent of every
		// history record.
		DSLSets setInfoObject = (DSLSets) objs.get(0);
		
		dslSetsID = setInfoObject.getID();
		
	}

	/**
	 * Goes from the managed session to its enterprise session, then to the "InfoStore" service.
	 * Both checked failures are rethrown as unchecked NestedException.
	 */
	private IInfoStore initInfoStore(ManagedSession session) {
		try {
			IEnterpriseSession enterpriseSession = 
				session.getNativeSession().getSessionHandler(IEnterpriseSession.class);

			return (IInfoStore) enterpriseSession.getService("InfoStore");
			
		} catch (SDKException eSDK) {
			throw new NestedException(eSDK);
		} catch (SessionException e) {
			throw new NestedException(e);
		}
	}

	
	/**
	 * Joins identifier, the literal GROUP and business name with "::"; for example, identifier
	 * "g7" and name "Sales" give "g7::GROUP::Sales".
	 */
	private String buildGroupString(ProcessingGroup group) {
		
		StringBuffer groupString = new StringBuffer();
		
		groupString.append(group.getIdentifier());
		groupString.append(DELIMITER);
		groupString.append(GROUP);
		groupString.append(DELIMITER);
		groupString.append(group.getBusinessName());
		
		return groupString.toString();
		
	}
}
