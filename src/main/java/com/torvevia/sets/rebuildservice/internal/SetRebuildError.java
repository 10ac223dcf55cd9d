/*
 * Error codes that become ERROR-severity Status objects, each carrying the cause, the messages
 * bundle name, this enum's class loader, the constant's name and any format arguments.
 */
package com.torvevia.sets.rebuildservice.internal;

import com.sap.tools.commons.status.IStatus;
import com.sap.tools.commons.status.Severity;
import com.sap.tools.commons.status.Status;

public enum SetRebuildError {
	PROCESSING_SET_FAILED,
	NO_MEMBERSHIP,
	NO_STEP;

	private static final String BUNDLE_NAME 	= "com.torvevia.sets.rebuildservice.internal.messages";

	public IStatus createStatus(Throwable t, Object... arguments) {
		ClassLoader loader = this.getClass().getClassLoader();

		return new Status( Severity.ERROR,
				t,
				BUNDLE_NAME,
				loader,
				name(),
				arguments);
	}
}
