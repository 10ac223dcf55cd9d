/*
 * Base for runnable workers that own their Thread: subclasses supply run, start launches the
 * current thread, and createNewThread swaps in a fresh one once the old one has finished.
 */
package com.torvevia.sets.materialization.managers;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

public abstract class ContainerThread implements Runnable {
	private static final ILogger LOG = LoggerManager.getLogger(ContainerThread.class);
	
	/**
	 * Created along with the object and running this object's run method.
	 */
	Thread thread = new Thread(this);
	String containerName;

	public void setContainerName(String containerName) {
		// Only the current Thread object is renamed; a replacement made by createNewThread has a
		// default name until this is called again.
		thread.setName("CONTAINER: " + containerName);

		if(LOG.isDebugEnabled())
			LOG.debug("SetPJS: thread name:" + thread.getId() + ": " + thread.getName());
	}

	protected void createNewThread() {

			// A finished Java thread cannot be started again, so a new one is made only after
			// termination; any other state throws IllegalStateException.
			if (Thread.State.TERMINATED.equals(thread.getState())) {
				
				thread = new Thread(this);
				
				if(LOG.isDebugEnabled())
					LOG.debug("SetPJS: New Build Manager Thread:" + thread.getId());
				
			}else{
				throw new IllegalStateException("Current thread " + thread.getName() + "is not terminated");
			}
			
	}

	/**
	 * Starting the same Thread object twice throws IllegalThreadStateException, so a restart needs
	 * createNewThread first.
	 */
	public void start() {
		thread.start();
	}
}
