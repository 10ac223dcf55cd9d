package com.torvevia.sets.materialization.client;

import com.torvevia.sets.materialization.client.task.BuildOptions;
import com.torvevia.sets.materialization.client.task.TaskResponse;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

/**
 * Client of the set materialization service of the processing server. Each call queues a task (or
 * asks for the state of one) and returns the task's state as the service answers it; a failure to
 * reach the service or to read its answer is thrown.
 */
public interface ISetMaterializationService {

	/**
	 * Builds a set of the container that the service loads by its identifier.
	 */
	TaskResponse buildSet(IEnterpriseSession session, String containerIdentifier, String setIdentifier,
			BuildOptions options) throws Exception;

	/**
	 * Builds a set sent serialized, with the serialized sets it depends on from the options.
	 */
	TaskResponse buildSerializedSet(IEnterpriseSession session, String containerIdentifier, String setIdentifier,
			String serializedSet, BuildOptions options) throws Exception;

	/**
	 * Builds each set of a processing group.
	 */
	TaskResponse buildGroup(IEnterpriseSession session, String containerIdentifier, String groupIdentifier,
			BuildOptions options) throws Exception;

	/**
	 * Empties a set; a set the container does not hold is emptied as an ad hoc set of the subject.
	 */
	TaskResponse emptySet(IEnterpriseSession session, String containerIdentifier, String subjectIdentifier,
			String setIdentifier) throws Exception;

	/**
	 * Empties each set of a processing group.
	 */
	TaskResponse purgeGroup(IEnterpriseSession session, String containerIdentifier, String groupIdentifier)
			throws Exception;

	/**
	 * Drops every table of the container.
	 */
	TaskResponse dropAllContainerTables(IEnterpriseSession session, String containerIdentifier) throws Exception;

	/**
	 * Returns the current state of a task queued earlier.
	 */
	TaskResponse checkTaskStatus(IEnterpriseSession session, String taskIdentifier, String containerIdentifier)
			throws Exception;
}
