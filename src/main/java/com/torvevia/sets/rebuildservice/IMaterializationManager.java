/*
 * Tracks materialization runs of business sets, keyed by string identifiers, and reports them to
 * listeners. Each run is described by an M13NEvent that carries the operation kind, timing,
 * status, progress, listeners and segmentation. Callers pass events to start, stop and
 * updateEvent, and query running or known identifiers overall or per segmentation. IM13NListener
 * receives start, progress and completion callbacks for each event.
 */
package com.torvevia.sets.rebuildservice;

import com.torvevia.mds.sets.BusinessSegmentation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public interface IMaterializationManager {

	public enum M13NOperation {
		AUTOFILL, BUILD, PURGE, DROP
	}

	/**
	 * Progress snapshot for one run: its lifecycle state and how many builds have finished so far.
	 */
	public static class TaskInfo {
		public enum TaskProgress {
			WAITING, QUEUED, RUNNING, COMPLETE, ERROR, UNKNOWN
		};

		public TaskProgress progress;
		public int completedBuilds;
	}

	public static class M13NEvent {

		public TaskInfo taskInfo;
		public M13NOperation operation;
		public String id;
		public long operationStart;
		public long operationEnd;
		public IStatus status;
		public Collection<IM13NListener> listeners;
		public BusinessSegmentation segmentation;

		/**
		 * Stamps the start time with the current clock in milliseconds. The end time stays -1 and
		 * the status stays null until something later assigns them.
		 */
		public M13NEvent(M13NOperation op) {
			operation = op;
			operationStart = System.currentTimeMillis();
			operationEnd = -1;
			status = null;
		}
	}

	/**
	 * Each callback receives the shared event object, so listeners can read its latest progress,
	 * status and times.
	 */
	public interface IM13NListener {
		public void M13NStarted(M13NEvent m13nEvent);

		public void M13NProgressing(M13NEvent m13nEvent);

		public void M13NCompleted(M13NEvent m13nEvent);
	}

	public void start(M13NEvent m13nEvent);

	public void stop(M13NEvent m13nEvent);

	public boolean isRunning(String setId);

	public IMaterializationManager.M13NOperation getOperationFor(String setIdentifier);

	public List<String> getRunningIDs();

	public List<String> getRunningIDsFor(BusinessSegmentation businessSegmentation);

	public List<String> getIDsFor(BusinessSegmentation businessSegmentation);

	public M13NEvent getEventFor(String id);

	public String getDisplayName(String id);

	public void updateEvent(M13NEvent m13nEvent);

	public void addM13NListener(IM13NListener newListener);

	public void removeM13NListener(IM13NListener existingListener);

	public Collection<IMaterializationManager.IM13NListener> getM13NListeners();

	public Set<BusinessSegmentation> getSegmentations();

	public void clearCompletedFor(BusinessSegmentation currentCL);
}
